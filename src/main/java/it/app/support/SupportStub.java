/*
 * Declares an empty final class in the support package, without members.
 */
package it.app.support;

public final class SupportStub
{
}
