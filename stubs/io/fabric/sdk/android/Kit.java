// Stand-in for Fabric's kit type (Fabric is not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
