package configs

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/** Loads a remote image into this view, with optional placeholder/error drawables and size. */
fun ImageView.loadImage(url: String?, placeholder: Int?, error: Int?, size: Int) {
    // override(size, size) makes Glide decode to size x size pixels instead of the view's measured
    // size; size must be a positive pixel count.
    var options = RequestOptions().override(size, size)
    // Each RequestOptions call returns the options to use, so the result is assigned back every
    // time.
    placeholder?.let { options = options.placeholder(it) }
    error?.let { options = options.error(it) }
    Glide.with(this).load(url).apply(options).into(this)
}

/** Loads a local file into the view. */
fun loadImage(imageView: ImageView, path: String?) {
    // A null path loads a null model, which Glide shows as a failed load.
    Glide.with(imageView).load(path?.let { File(it) }).into(imageView)
}

/** Loads a remote image cropped to a circle. */
fun loadCircleImage(imageView: ImageView, url: String?, placeholder: Int?, error: Int?, size: Int) {
    var options = RequestOptions.circleCropTransform().override(size, size)
    placeholder?.let { options = options.placeholder(it) }
    error?.let { options = options.error(it) }
    Glide.with(imageView).load(url).apply(options).into(imageView)
}

fun loadImageRes(imageView: ImageView, @DrawableRes res: Int) {
    Glide.with(imageView).load(res).into(imageView)
}

/** Shows a drawable in place of an image (no image to load). */
fun ImageView.setPlaceholder(@DrawableRes res: Int) {
    // Clearing first cancels any pending load, which could otherwise finish later and replace this
    // drawable.
    Glide.with(this).clear(this)
    setImageResource(res)
}
