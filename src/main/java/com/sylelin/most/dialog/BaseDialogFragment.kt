/*
 * Base for dialogs whose layout is a ViewBinding of type VB, inflated in onCreateView and released
 * in onDestroyView, so mViewBind works only between those two calls. Once the view exists,
 * initData runs, and the cancel and dismiss callbacks reach the abstract hooks after the
 * superclass has handled them. Showing and dismissing both run on the main thread and depend on
 * mActivity, which is resolved from the constructor context.
 */
package com.sylelin.most.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ActivityUtils
import com.drake.net.utils.runMain
import com.sylelin.most.R
import com.sylelin.most.ext.inflateWithGeneric

/**
 * 弹框基类
 */
abstract class BaseDialogFragment<VB : ViewBinding>(context: Context? = null) : DialogFragment() {

    protected var mActivity: FragmentActivity? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    val mViewBind get() = _binding!!
    private var _binding: VB? = null

    init {
        // Resolved once at construction; null when the context does not lead to a
        // FragmentActivity or when there is none (the no-argument constructor, which the fragment
        // manager calls to recreate the dialog), and then showDialog does nothing.
        mActivity = context?.let { getFragmentActivity(context = it) }
    }


    /**
     * 返回 -1 时使用默认主题
     */
    open fun onBindTheme(): Int {
        return R.style.CommonContentDialogStyle
    }


    /**
     * 绑定页面样式
     */
    override fun getTheme(): Int {
        // -1 means "no own theme": a subclass returning -1 gets DialogFragment's default theme
        // instead.
        var theme: Int = onBindTheme()
        if (theme == -1) {
            theme = super.getTheme()
        }
        return theme
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses and outside taps cancel the dialog, which reaches onCancel and so
        // onDialogCancel.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding class comes from the VB type argument. attachToRoot is false because the
        // fragment attaches the returned root itself.
        _binding = inflateWithGeneric(inflater, container, attachToRoot = false)
        return mViewBind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(view, savedInstanceState)
    }


    abstract fun initData(view: View, savedInstanceState: Bundle?)


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDialogCancel(dialog)
    }


    abstract fun onDialogCancel(dialog: DialogInterface)


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDialogDismiss(dialog)
    }


    abstract fun onDialogDismiss(dialog: DialogInterface)


    /**
     * Does nothing when mActivity is null or the activity is no longer alive.
     */
    fun showDialog(tag: String = this::class.java.simpleName) = runMain {
        mActivity?.also { fragmentActivity ->
            if (ActivityUtils.isActivityAlive(fragmentActivity)) {
                val fragmentManager = fragmentActivity.supportFragmentManager
                val fragment = fragmentManager.findFragmentByTag(tag)
                if (fragment != null) {
                    // commitNow removes the old fragment with this tag at once, so show never
                    // leaves two fragments under the same tag.
                    fragmentManager.beginTransaction().remove(fragment).commitNow()
                }
                super.show(fragmentManager, tag)
            }
        }
    }

    /**
     * Without an activity, this is a plain dismiss. With a living activity, state loss is allowed.
     * With a dead activity, it does nothing.
     */
    override fun dismiss() {
        runMain {
            mActivity.let { activity ->
                if (activity == null) {
                    super.dismiss()
                } else {
                    if (ActivityUtils.isActivityAlive(activity)) {
                        super.dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    private fun getFragmentActivity(context: Context): FragmentActivity? {
        // Only a FragmentActivity offers the supportFragmentManager that showDialog needs; any
        // other activity yields null.
        val fragmentActivity = ActivityUtils.getActivityByContext(context) ?: return null
        if (fragmentActivity is FragmentActivity) {
            return fragmentActivity
        }
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views with the view lifecycle; after this, mViewBind throws.
        _binding = null
    }
}
