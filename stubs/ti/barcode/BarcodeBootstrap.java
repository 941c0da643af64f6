// Stand-in for the bundled module's bootstrap class ti.barcode.BarcodeBootstrap (the module can't be had here).
package ti.barcode;

public final class BarcodeBootstrap
{
}
