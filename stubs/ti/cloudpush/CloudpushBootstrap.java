// Stand-in for the bundled module's bootstrap class ti.cloudpush.CloudpushBootstrap (the module can't be had here).
package ti.cloudpush;

public final class CloudpushBootstrap
{
}
