// Stand-in for Fabric's Kit (crash-report and sign-in services are not rebuilt here): the base of
// what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
