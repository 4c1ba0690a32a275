// Stand-in for the image cache library's application base class (not served on Maven Central):
// the application the image caches are built on; they keep their files under its cache dir.
package image.loader.core;

import android.app.Application;

public class CacheContext extends Application {
}
