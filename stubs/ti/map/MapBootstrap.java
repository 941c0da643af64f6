// Stand-in for the bundled module's bootstrap class ti.map.MapBootstrap (the module can't be had here).
package ti.map;

public final class MapBootstrap
{
}
