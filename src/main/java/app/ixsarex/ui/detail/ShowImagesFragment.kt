/*
 * Shows a black ViewPager with one ImageView per url from the arguments, opened at the given
 * index. Each page downloads its bitmap on its own thread. It then posts the bitmap back to the
 * view, because network reads must stay off the main thread and views may only change on it.
 */
package app.ixsarex.ui.detail

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/**
 * the images of BUNDLE_IMAGE_URL_LIST in a pager, opened at BUNDLE_INDEX
 */
class ShowImagesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing url array gives an empty pager.
        val images = requireArguments().getStringArray("BUNDLE_IMAGE_URL_LIST").orEmpty()
        return ViewPager(inflater.context).apply {
            setBackgroundColor(Color.BLACK)
            adapter = object : PagerAdapter() {
                override fun getCount() = images.size

                // instantiateItem returns the ImageView itself as the page key, so matching is
                // done by identity.
                override fun isViewFromObject(view: View, item: Any) = view === item

                override fun instantiateItem(container: ViewGroup, position: Int) = ImageView(context).also { image ->
                    container.addView(image)
                    thread {
                        try {
                            val bitmap = URL(images[position]).openStream().use(BitmapFactory::decodeStream)
                            image.post { image.setImageBitmap(bitmap) }
                        } catch (e: IOException) {
                            // A failed download leaves the page blank and only prints the stack
                            // trace.
                            e.printStackTrace()
                        }
                    }
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
                    container.removeView(item as View)
            }
            // This is set after the adapter so that the index refers to its pages.
            currentItem = requireArguments().getInt("BUNDLE_INDEX")
        }
    }
}
