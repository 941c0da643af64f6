// Stand-in for the bundled module's bootstrap class ti.imagefactory.ImageFactoryBootstrap (the module can't be had here).
package ti.imagefactory;

public final class ImageFactoryBootstrap
{
}
