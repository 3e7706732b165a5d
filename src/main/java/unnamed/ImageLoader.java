package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageLoader {

    /**
     * Shows the image at uri, or the placeholder where it cannot be read.
     */
    public static void loadImage(Context context, ImageView imageView, Uri uri, int placeholderRes) {
        imageView.setImageURI(uri);
        // An unreadable or null uri leaves no drawable, so the placeholder is shown.
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(placeholderRes);
        }
    }
}
