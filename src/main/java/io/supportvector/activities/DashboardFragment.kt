/*
 * Builds the dashboard view: a product grid backed by DashboardViewModel.products, plus a terms
 * panel whose visibility follows showTermsDialog. onCreateView inflates the binding and wires
 * three buttons through one id-switched ClickListener. It also attaches observers tied to the view
 * lifecycle and launches the terms-check and homepage-update tasks in the ViewModel's scope.
 * Tapping a product navigates to a wiki fragment, and the linked title in the terms text opens
 * WebViewActivity.
 */
package io.supportvector.activities

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.AppointmentDialogBinding
import app.dashboard.tasks.AgreeTermsOfServiceTask
import app.dashboard.tasks.CheckAgreeTermsOfServiceTask
import app.dashboard.tasks.DashboardViewModel
import app.dashboard.tasks.UpdateHomepageTask
import app.products.ProductAdapter
import app.ui.decoration.SpacingItemDecoration
import io.supportvector.apps.sv.R
import io.supportvector.client.models.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder

/**
 * Shows the product list and a terms dialog. The dialog is visible while showTermsDialog holds true.
 */
class DashboardFragment : Fragment() {
    /**
     * Assigned only inside onCreateView's context block. ClickListener reads it, and this is sound
     * because the listeners are installed in that same block after the assignment.
     */
    lateinit var viewModel: DashboardViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<AppointmentDialogBinding>(
                inflater, R.layout.fragment_dashboard, container, false
        )

        // All wiring runs only when the fragment has a context; otherwise the unwired root is
        // returned.
        context?.also {
            binding.agreeButton.setOnClickListener(ClickListener(0, this))
            binding.rejectButton.setOnClickListener(ClickListener(1, this))
            binding.joinMeetingLayout.setOnClickListener(ClickListener(2, this))

            // The product id is URL-encoded before being placed in the query string, and the
            // result travels to the wiki destination as the "wikiUrl" argument.
            val adapter = ProductAdapter { product ->
                val wikiUrl = "https://portal.example/webapp/library/?id=${URLEncoder.encode(product.productId)}&lang=zh-Hans#/product"
                val args = Bundle()
                args.putString("wikiUrl", wikiUrl)
                NavHostFragment.findNavController(this).navigate(R.id.action_dashboard_fragment_to_wiki_fragment, args)
            }

            binding.rvProductList.apply {
                this.adapter = adapter
                val horizontalSpacing = this@DashboardFragment.resources.getDimensionPixelSize(R.dimen.grid_horizontal_spacing)
                addItemDecoration(SpacingItemDecoration(horizontalSpacing))
            }
            (binding.rvProductList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            // Scoped to this fragment, so the same ViewModel and its running coroutines survive
            // configuration changes.
            viewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)
            viewModel.products.observe(viewLifecycleOwner, ListObserver(adapter))

            val termsText = "\u8bf7\u60a8\u8ba4\u771f\u9605\u8bfb\u3001\u5145\u5206\u7406\u89e3\u672c\u534f\u8bae\u5404\u6761\u6b3e\uff0c\u7279\u522b\u662f\u5176\u4e2d\u6240\u6d89\u53ca\u7684\u514d\u9664\u3001\u51cf\u8f7b\u6211\u4eec\u8d23\u4efb\u7684\u6761\u6b3e\u3001\u5bf9\u60a8\u6743\u5229\u9650\u5236\u6761\u6b3e\u3001\u4e89\u8bae\u89e3\u51b3\u548c\u6cd5\u5f8b\u9002\u7528\u7b49\u3002\n\u60a8\u53ef\u9605\u8bfb\u300a\u670d\u52a1\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56\u300b\u4e86\u89e3\u8be6\u7ec6\u4fe1\u606f\u3002\u82e5\u60a8\u4e0d\u540c\u610f\u672c\u9690\u79c1\u653f\u7b56\uff0c\u8bf7\u60a8\u505c\u6b62\u8bbf\u95ee\u6216\u4f7f\u7528\u672c\u5e73\u53f0\u3002"
            val titleStart = termsText.indexOf("\u300a\u670d\u52a1\u534f\u8bae\u548c\u9690\u79c1\u653f\u7b56\u300b")
            // The spannable@ label lets the nested apply on tvTos refer to the SpannableString
            // rather than the TextView.
            SpannableString(termsText).apply spannable@{
                // The link covers the 11-character bracketed title.
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("URL", "https://portal.example/webapp/terms_of_service.html")
                        startActivity(intent)
                    }
                }, titleStart, titleStart + 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                binding.tvTos.apply {
                    text = this@spannable
                    // LinkMovementMethod is what routes touches to the ClickableSpan; without it
                    // the link text does not respond.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }

            binding.tvTos.movementMethod = LinkMovementMethod.getInstance()
            viewModel.showTermsDialog.observe(viewLifecycleOwner, VisibilityObserver(binding))

            // Both tasks run in viewModelScope and are cancelled when the ViewModel is cleared.
            // The homepage update is moved to Dispatchers.IO, while the terms check uses the
            // scope's default dispatcher.
            viewModel.viewModelScope.launch { CheckAgreeTermsOfServiceTask(viewModel, null).invokeSuspend(Unit) }
            viewModel.viewModelScope.launch(Dispatchers.IO) { UpdateHomepageTask(viewModel, null).invokeSuspend(Unit) }
        }

        return binding.root
    }

    class VisibilityObserver(private val binding: AppointmentDialogBinding) : Observer<Boolean> {
        override fun onChanged(it: Boolean) {
            binding.tosDialog.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    class ListObserver(private val adapter: ProductAdapter) : Observer<List<Product>?> {
        override fun onChanged(it: List<Product>?) {
            // A null emission is ignored, so the adapter keeps showing the previous list.
            it?.let { adapter.submitList(it) }
        }
    }

    /**
     * The id selects the action: 0 launches the agreement task, 1 finishes the host activity, and
     * 2 opens HomeActivity.
     */
    class ClickListener(private val id: Int, private val fragment: DashboardFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (id) {
                0 -> {
                    fragment.viewModel.let { viewModel ->
                        viewModel.viewModelScope.launch { AgreeTermsOfServiceTask(viewModel, null).invokeSuspend(Unit) }
                    }
                }
                1 -> fragment.activity?.finish()
                2 -> fragment.startActivity(Intent(fragment.activity, HomeActivity::class.java))
                else -> throw NullPointerException()
            }
        }
    }
}
