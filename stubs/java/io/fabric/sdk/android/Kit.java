// Stand-in for Fabric (not served by any registry here): the base type of the kits Fabric.with takes.
package io.fabric.sdk.android;

/**
 * A kit that Fabric.with keeps.
 */
public abstract class Kit {
}
