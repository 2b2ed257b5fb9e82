/*
 * Gives a ViewPager one ImageView per image address. Each page's view is also its key object, so
 * isViewFromObject is an identity check and destroyItem removes that same view. Each
 * instantiateItem starts a thread that downloads and decodes the bitmap. Pages stay blank until
 * the image arrives, or for good if loading throws.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.InputStream;
import java.net.URL;

/** The home screen's slider: one page per image address, each image loaded off the main thread. */
public class SliderAdapter extends PagerAdapter {
    private final Context context;
    private final String[] images;

    public SliderAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String address = images[position];
        new Thread(() -> {
            try (InputStream in = new URL(address).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Posted through the view so that setImageBitmap runs on the main thread, not on
                // the download thread.
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
