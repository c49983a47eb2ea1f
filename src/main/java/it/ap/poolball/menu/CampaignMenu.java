/*
 * Menu screen that takes everything from UpgradeScreen unchanged.
 */
package it.ap.poolball.menu;

public class CampaignMenu extends UpgradeScreen {
}
