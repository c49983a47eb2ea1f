/*
 * Exposes one constant integer identifier, set once when the class initializes.
 */
package it.app.resources;

/**
 * Resource identifier constants.
 */
public final class ResourceIds
{
    public static final int resourceId;

    static
    {
        resourceId = 2130968583;
    }
}
