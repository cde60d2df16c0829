// Stand-in for Kit of Fabric (io.fabric:fabric), which no registry serves: the base of the kits
// (here Crashlytics) handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
