/*
 * A LinearLayout that, once inflated from XML, inflates the principalhome layout into itself and
 * loads the cover image from UtilityCommon.urlImagePortada into its ImageView. The loader is set
 * up with the same options as in MuchoMasActivity, and the ImageView must be found and the loader
 * initialised before display.
 */
package com.obreno.tarjetasgtc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obreno.tarjetasgtc.utility.UtilityCommon;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PrincipalHome extends LinearLayout {

	private ImageView portada;
	/**
	 * The library's shared loader, and null until initImageLoader runs inside onFinishInflate.
	 */
	ImageLoader imageLoader;

	public PrincipalHome(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {
		LayoutInflater.from(getContext()).inflate(R.layout.principalhome, this);
		portada = (ImageView) findViewById(R.id.principalhome_portada);
		// Must come before displayImage below, or imageLoader would still be null.
		initImageLoader();
		imageLoader.displayImage(UtilityCommon.urlImagePortada, portada);
	}

	/**
	 * Same settings as MuchoMasActivity: both views configure one shared loader with identical
	 * options.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5);

		ImageLoaderConfiguration conf = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(conf);
	}
}
