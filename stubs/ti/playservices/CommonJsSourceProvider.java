// Stand-in for the bundled module's CommonJS source provider ti.playservices.CommonJsSourceProvider (the module can't be had here).
package ti.playservices;

public final class CommonJsSourceProvider
{
}
