// Stand-in for the bundled module's bootstrap class ti.playservices.PlayServicesBootstrap (the module can't be had here).
package ti.playservices;

public final class PlayServicesBootstrap
{
}
