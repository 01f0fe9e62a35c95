/*
 * Builds one zoomable image page for each PhotoPickerImage in a classic ViewPager. Each page first
 * shows a placeholder drawable. Glide then downloads the image path to a file, and the callback
 * loads that file and picks a scale mode by comparing the image's height with the screen height.
 * Taps on a page go to the optional listener along with the container, the view and the position,
 * and a page is removed from the container when the pager destroys it.
 */
package com.lanvano.health.android.adapter;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.utils.DensityUtil;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lanvofen.sector.s03.R;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<PhotoPickerImage> mImages;
    private RequestManager mGlide;
    private onPagerItemClickListener listener;

    /**
     * The Glide manager and the list are stored as given. A null list gives a count of zero, so no
     * page is ever built from it.
     */
    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> paths) {
        mGlide = glide;
        mImages = paths;
    }

    public void setListener(onPagerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A new view is made for each page. The custom minimum scale, quick scale, zoom and a
        // maximum scale of 15 are all set before any image arrives.
        final SubsamplingScaleImageView photoView = new SubsamplingScaleImageView(container.getContext());
        photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        photoView.setQuickScaleEnabled(true);
        photoView.setMaxScale(15f);
        photoView.setZoomEnabled(true);
        PhotoPickerImage photoPickerImage = mImages.get(position);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(container, photoView, position);
                }
            }
        });
        // The placeholder stays on the page until the download callback replaces it, and it
        // remains if the callback never fires.
        photoView.setImage(ImageSource.resource(R.mipmap.default_image_bg));

        // downloadOnly delivers the cached file rather than a decoded bitmap, so the view can load
        // the image from the file URI.
        mGlide.load(photoPickerImage.path).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                ImageSource source = ImageSource.uri(Uri.fromFile(resource));
                // The width and height are read by decoding the downloaded file, and they decide
                // the scale branch below.
                int mWidth = BitmapFactory.decodeFile(resource.getAbsolutePath()).getWidth();
                int mHeight = BitmapFactory.decodeFile(resource.getAbsolutePath()).getHeight();
                // Very tall images start zoomed in at the top instead of fitting the screen
                if (mHeight > DensityUtil.getScreenHeight(container.getContext())) {
                    // This uses integer division: a 1000x3200 image gives 3 and is treated as
                    // tall, while a 1000x2999 image gives 2 and falls through to the fit branch.
                    if (mHeight / mWidth >= 3) {
                        photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        // A tall image gets the center-crop minimum scale and an initial state of
                        // scale 2.0, centred on the source's (0,0) corner with no rotation.
                        photoView.setImage(source, new ImageViewState(2.0F, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                        // An image that is not tall keeps the custom minimum scale, and a double
                        // tap zooms immediately centred on the tapped point.
                        photoView.setImage(source);
                        photoView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE);
                    }
                } else {
                    photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                    photoView.setImage(source);
                    photoView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE);
                }

            }
        });

        // The view itself is the page key: isViewFromObject compares it by identity, and
        // destroyItem casts it back to View to remove it.
        container.addView(photoView);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface onPagerItemClickListener {
        void onItemClick(ViewGroup container, View view, int position);
    }
}
