/*
 * Inflates a layout, wraps its root in a binding object found by reflection and obtains a
 * ViewModel of vmClass. binding and viewModel are set only once super.onCreate has run, so
 * subclasses may use them only after that call.
 */
package app.ixsarex.basic

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

abstract class BasicActivity<VM : ViewModel, B : Any>(
    private val vmClass: Class<VM>,
    @LayoutRes private val layoutId: Int
) : FragmentActivity() {

    lateinit var binding: B
    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(layoutId, null)
        setContentView(root)
        // B is bound to the layout's root view, as a generated binding is
        @Suppress("UNCHECKED_CAST")
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<B>
        // Type argument 1 is B, which is found only when the concrete activity extends
        // BasicActivity directly with concrete type arguments. B also needs a public constructor
        // taking a single View.
        binding = bindingClass.getConstructor(View::class.java).newInstance(root)
        viewModel = ViewModelProvider(this).get(vmClass)
    }

    /**
     * each control of the layout calls this through android:onClick="OnClick"
     */
    open fun OnClick(view: View) {
    }
}
