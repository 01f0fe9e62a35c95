/*
 * Drives a photo-picker grid in which an optional camera cell takes position 0, and every other
 * cell shows an image from the current list, shifted by one while the camera cell is shown.
 * Selection is a separate list of the same image objects: select toggles membership,
 * setDefaultSelected rebuilds it from file paths matched against the loaded images, and setData
 * clears it before swapping in new images. For that reason setData has to come before
 * setDefaultSelected. Image cells bind through a ViewHolder stored as the view's tag, and taps on
 * a cell's indicator call back into the owning PhotoPickerFragment.
 */
package com.lanvano.health.android.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.fragment.camera.PhotoPickerFragment;
import com.lanvano.health.android.view.SquaredImageView;
import com.lanvofen.sector.s03.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoPickerImageGridAdapter extends BaseAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * Holds the pixel width of one column, the screen width divided by the column count; for
     * example, 1080 / 3 = 360. A column count of 0 makes the constructor throw
     * ArithmeticException.
     */
    final int mGridWidth;
    private LayoutInflater mInflater;
    private PhotoPickerFragment mPhotoPickerFragment;
    private boolean showCamera = true;
    private boolean showSelectIndicator = true;

    private List<PhotoPickerImage> mImages = new ArrayList();
    private List<PhotoPickerImage> mSelectedImages = new ArrayList();

    public PhotoPickerImageGridAdapter(PhotoPickerFragment photoPickerFragment, boolean showCamera, int columnNumber) {
        this.mPhotoPickerFragment = photoPickerFragment;
        mInflater = (LayoutInflater) photoPickerFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        WindowManager windowManager = (WindowManager) photoPickerFragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        // From API 13 onward the display size is read through a Point, and older versions fall
        // back to getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            width = point.x;
        } else {
            width =windowManager.getDefaultDisplay().getWidth();
        }
        mGridWidth = width / columnNumber;
    }

    public void showSelectIndicator(boolean showSelectIndicator) {
        this.showSelectIndicator = showSelectIndicator;
    }

    public void setShowCamera(boolean b) {
        // Returns early when the value does not change, so no refresh is triggered.
        if (showCamera == b) {
            return;
        }
        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Toggles the image: calling this a second time with an equal image removes it. Both contains
     * and remove rely on PhotoPickerImage's equals.
     */
    public void select(PhotoPickerImage photoPickerImage) {
        if (mSelectedImages.contains(photoPickerImage)) {
            this.mSelectedImages.remove(photoPickerImage);
        } else {
            this.mSelectedImages.add(photoPickerImage);
        }
        notifyDataSetChanged();
    }

    /**
     * Each path is matched case-insensitively against the loaded images, and paths with no match
     * are dropped. The grid is refreshed only when at least one path matched.
     */
    public void setDefaultSelected(ArrayList<String> arrayList) {
        mSelectedImages.clear();
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            PhotoPickerImage imageByPath = getImageByPath(it.next());
            if (imageByPath != null) {
                mSelectedImages.add(imageByPath);
            }
        }
        if (mSelectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        SquaredImageView image;
        ImageView indicator;
        View mask;

        ViewHolder(View view) {
            image = view.findViewById(R.id.image);
            indicator = view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        /**
         * getItem returns null for the camera slot, so nothing is bound there. A selected image
         * shows the checked indicator and the mask, and an unselected one shows the unchecked
         * indicator with the mask hidden.
         */
        void bindData(final int i) {
            final PhotoPickerImage item = getItem(i);
            if (item != null) {
                if (showSelectIndicator) {
                    indicator.setVisibility(View.VISIBLE);
                    if (mSelectedImages.contains(item)) {
                        indicator.setImageResource(R.mipmap.mis_btn_selected);
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        indicator.setImageResource(R.mipmap.mis_btn_unselected);
                        mask.setVisibility(View.GONE);
                    }
                } else {
                    indicator.setVisibility(View.GONE);
                }
                // If the file does not exist, the placeholder is set directly without starting a
                // Glide load.
                File file = new File(item.path);
                if (file.exists()) {
                    Glide.with(mPhotoPickerFragment).load(file).placeholder(R.mipmap.default_image_bg).error(R.mipmap.default_image_bg).into(image);
                } else {
                    image.setImageResource(R.mipmap.default_image_bg);
                }
                indicator.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // While the camera cell is shown, position 0 opens the camera. Every other
                        // position passes getItem(i), which already does the shift by one, along
                        // with the fragment's current select mode.
                        if (isShowCamera()) {
                            if (i == 0) {
                                mPhotoPickerFragment.showCameraAction();
                                return;
                            }
                            mPhotoPickerFragment.selectImageFromGrid(getItem(i), mPhotoPickerFragment.selectMode());
                            return;
                        }
                        mPhotoPickerFragment.selectImageFromGrid(getItem(i), mPhotoPickerFragment.selectMode());
                    }
                });
            }
        }
    }

    /**
     * Returns the first image whose path matches, or null when the list is empty or nothing
     * matches.
     */
    private PhotoPickerImage getImageByPath(String str) {
        if (this.mImages == null || this.mImages.size() <= 0) {
            return null;
        }
        for (PhotoPickerImage photoPickerImage : this.mImages) {
            if (photoPickerImage.path.equalsIgnoreCase(str)) {
                return photoPickerImage;
            }
        }
        return null;
    }

    /**
     * The selection is cleared first because it refers to objects from the old list. A non-empty
     * list is then kept by reference, while a null or empty argument clears the list held now,
     * which is the caller's earlier list if one was set.
     */
    public void setData(List<PhotoPickerImage> photoPickerImageModel) {
        List<PhotoPickerImage> list = this.mSelectedImages;
        if (list != null) {
            list.clear();
        }
        if (photoPickerImageModel != null && photoPickerImageModel.size() > 0) {
            this.mImages = photoPickerImageModel;
        } else {
            this.mImages.clear();
        }

        notifyDataSetChanged();
    }

    public List<PhotoPickerImage> getData() {
        return this.mImages;
    }

    @Override
    public int getItemViewType(int i) {
        // The camera type applies only at position 0 while showCamera is true, and every other
        // cell uses the normal type.
        if (!this.showCamera || i != 0) {
            return TYPE_NORMAL;
        }
        return TYPE_CAMERA;
    }

    @Override 
    public int getViewTypeCount() {
        return 2;
    }

    @Override 
    public int getCount() {
        // The camera cell adds one to the count, so 10 images with the camera shown gives 11
        // cells.
        return this.showCamera ? this.mImages.size() + 1 : this.mImages.size();
    }

    @Override 
    public PhotoPickerImage getItem(int i) {
        if (this.showCamera) {
            if (i == 0) {
                return null;
            }
            return this.mImages.get(i - 1);
        }
        return this.mImages.get(i);
    }

    @Override 
    public long getItemId(int i) {
        return i;
    }

    @Override 
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The camera cell is inflated fresh each time and never gets a holder. With two view
        // types, a recycled convertView reaching the code below is always an image cell.
        if (isShowCamera() && i == 0) {
            return this.mInflater.inflate(R.layout.item_photo_picker_camera, viewGroup, false);
        }
        ViewHolder viewHolder;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.item_photo_picker_image, viewGroup, false);
            viewHolder = new ViewHolder(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Skips binding when the tag of a reused view is not a holder.
        if (viewHolder != null) {
            viewHolder.bindData(i);
        }
        return view;
    }
}
