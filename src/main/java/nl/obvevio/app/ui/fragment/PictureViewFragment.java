/*
 * Shows one image from the server in a zoomable view, loaded from the base URL with the relative
 * path given as an argument. Zoom is limited to the range set in the constants.
 */
package nl.obvevio.app.ui.fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import javax.validation.constraints.NotNull;

import nl.obvevio.app.Config;
import nl.obvevio.app.R;
import nl.obvevio.app.ui.widget.TouchImageView;

@EFragment(R.layout.fragment_picture_view)
public class PictureViewFragment extends BaseFragment {

    /**
     * Passed to setMaxZoom as the upper zoom bound; MIN_ZOOM_LEVEL is the lower bound, which is
     * the image's normal size.
     */
    private static final float MAX_ZOOM_MULTIPLIER = 1.75F;
    private static final float MIN_ZOOM_LEVEL = 1F;

    @Bean
    Config config;

    @InstanceState
    @FragmentArg
    @NotNull
    String imageUrl;

    @ViewById
    TouchImageView imageView;

    @AfterViews
    void afterViews() {
        imageView.setMinZoomLevel(MIN_ZOOM_LEVEL);
        imageView.setMaxZoom(MAX_ZOOM_MULTIPLIER);

        // The argument is treated as a relative path and appended to config.BASE_URL with no
        // separator added.
        ImageLoader.getInstance().displayImage(config.BASE_URL + imageUrl, imageView);
    }

}
