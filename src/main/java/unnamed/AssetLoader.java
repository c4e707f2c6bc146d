package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the app's assets to code that reads its settings as class-path resources.
 */
public class AssetLoader {

    public static AssetManager assets;

    public static void initialize(Context context) {
        assets = context.getApplicationContext().getAssets();
    }

    /**
     * @return the asset, or null when there is none
     */
    public static InputStream getResourceAsStream(String name) {
        try {
            return assets.open(name);
        } catch (IOException e) {
            return null;
        }
    }
}
