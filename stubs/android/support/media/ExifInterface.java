// Stand-in for the support library's ExifInterface (not served by the registries here), which
// Picasso 2.71828 loads to read a file's orientation: the platform's ExifInterface does the work.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
