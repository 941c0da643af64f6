// Stand-in for the bundled module's bootstrap class ti.paint.PaintBootstrap (the module can't be had here).
package ti.paint;

public final class PaintBootstrap
{
}
