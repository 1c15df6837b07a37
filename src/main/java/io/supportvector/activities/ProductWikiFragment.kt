/*
 * Shows the wiki page whose URL comes from the navigation arguments in a WebView, with JavaScript
 * and DOM storage on, and takes over the system back button for as long as the view lives. A back
 * press first steps back through the WebView's history. Once that history is used up, it navigates
 * up with the NavController. If this fragment is the only non-graph entry on the back stack, it
 * instead restarts the activity in a fresh task and finishes the current one. That new task's
 * intent carries deep-link ids and extras under the android-support-nav keys that Navigation's
 * deep-link handling reads.
 */
package io.supportvector.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.Fragment
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.DeepLinkMatch
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.binding.FragmentProductWikiBinding
import app.ui.ProductWikiFragmentArgs
import java.util.ArrayDeque

class ProductWikiFragment : Fragment() {
    private val navArgs : ProductWikiFragmentArgs by navArgs<ProductWikiFragmentArgs>()

    /**
     * No methods are overridden, so default WebViewClient behaviour applies; having any
     * WebViewClient set keeps link navigation inside this WebView.
     */
    class WikiWebViewClient : WebViewClient()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentProductWikiBinding.inflate(inflater, container, false)
        // With no attached context nothing is set up, and the bare inflated root is returned.
        if (context != null) {
            // Enabled from the start; it is registered with viewLifecycleOwner below, so it is
            // removed when the view is destroyed.
            val cb = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.wikiWebview.canGoBack()) {
                        binding.wikiWebview.goBack()
                    } else {
                        val activity = requireActivity()
                        val navController = findNavController()
                        // Nested graph entries are excluded from the count: a stack of [root
                        // graph, wiki] counts 1 and rebuilds the task, while [root graph, home,
                        // wiki] counts 2 and navigates up.
                        if (navController.currentBackStack.value.count { it.destination !is NavGraph } == 1) {
                            // only one destination on the back stack: rebuild the task from the
                            // first parent whose start destination is not the current one
                            var currentDestination: NavDestination? = navController.currentDestination
                            // Each pass moves one level up and skips any parent that starts at the
                            // child just left. Example: wiki is the start of nested graph A, and A
                            // sits in the root graph whose start is home; A is skipped and the
                            // root becomes the target.
                            while(true) {
                                val currentId = currentDestination!!.id
                                val parent = currentDestination.parent
                                currentDestination = parent

                                // Past the root there is no parent, so the loop ends and this back
                                // press does nothing more.
                                if (currentDestination == null) {
                                    break
                                }
                                if (parent!!.startDestinationId == currentId) {
                                    continue
                                }
                                val deepLinkExtras = Bundle()
                                // The launching intent and its matched arguments are forwarded
                                // only when the activity was started with a data URI.
                                if (activity.intent?.data != null) {
                                    deepLinkExtras.putParcelable("android-support-nav:controller:deepLinkIntent", activity.intent)
                                    val request: NavDeepLinkRequest = NavDeepLinkRequest(activity.intent)
                                    val match: DeepLinkMatch? = navController.graph.matchDeepLink(request)
                                    if (match != null) {
                                        // addInDefaultArgs merges the destination's default
                                        // arguments with those parsed from the URI.
                                        val destinationArgs: Bundle = match.destination.addInDefaultArgs(match.matchingArgs)!!
                                        deepLinkExtras.putAll(destinationArgs)
                                    }
                                }
                                val context = requireContext()
                                // An activity context is relaunched by its own class. Otherwise
                                // the package's launch intent is used, or an empty Intent if there
                                // is none.
                                val launchIntent = if (context is Activity) {
                                    val intentComponent = ComponentName(context, context.javaClass)
                                    Intent().setComponent(intentComponent)
                                } else {
                                    context.packageManager.getLaunchIntentForPackage(context.packageName)
                                }
                                        ?: Intent()
                                // CLEAR_TASK together with NEW_TASK drops the existing task, so
                                // the rebuilt stack replaces it.
                                launchIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                                val graph = navController.graph
                                val destId = currentDestination.id
                                // Breadth-first search from the root graph, expanding nested
                                // graphs; the first node with the target id wins.
                                val arrayDeque: ArrayDeque<NavDestination> =
                                    ArrayDeque<NavDestination>()
                                arrayDeque.add(graph)
                                var localFindDest: NavDestination? = null
                                while (arrayDeque.isNotEmpty() && localFindDest == null) {
                                    val node = arrayDeque.poll()
                                    if (node!!.id == destId) {
                                        localFindDest = node
                                    } else if (node is NavGraph) {
                                        for (child in node) {
                                            arrayDeque.add(child)
                                        }
                                    }
                                }
                                val findDest = localFindDest
                                // Throws IllegalArgumentException, with the destination's display
                                // name, when the id is absent from the graph.
                                require(findDest != null) {
                                    "Navigation destination ${
                                        NavDestination.getDisplayName(
                                            context,
                                            destId
                                        )
                                    } cannot be found in the navigation graph $graph"
                                }
                                // buildDeepLinkIds lists the ids from the root graph down to the
                                // found destination.
                                launchIntent.putExtra(
                                    "android-support-nav:controller:deepLinkIds",
                                    findDest.buildDeepLinkIds()
                                )
                                launchIntent.putExtra(
                                    "android-support-nav:controller:deepLinkExtras",
                                    deepLinkExtras
                                )
                                // Throws IllegalStateException if the ids extra is absent from the
                                // launch intent.
                                check(launchIntent.getIntArrayExtra("android-support-nav:controller:deepLinkIds") != null) { "You must call setDestination() before constructing the deep link" }
                                val taskStackBuilder: TaskStackBuilder =
                                    TaskStackBuilder.create(context)
                                taskStackBuilder.addNextIntent(Intent(launchIntent))
                                var i = 0
                                // Every intent in the builder (one here) gets the launch intent
                                // attached as the deep-link intent.
                                while (i < taskStackBuilder.intentCount) {
                                    taskStackBuilder.editIntentAt(i)!!.putExtra(
                                        "android-support-nav:controller:deepLinkIntent",
                                        launchIntent
                                    )
                                    i++
                                }
                                taskStackBuilder.startActivities()
                                // The new task is started before this instance ends.
                                activity.finish()
                                break
                            }
                        } else {
                            navController.navigateUp()
                        }
                    }
                }
            }
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, cb)

            binding.wikiWebview.settings.javaScriptEnabled = true
            binding.wikiWebview.settings.domStorageEnabled = true
            binding.wikiWebview.webChromeClient = WebChromeClient()
            binding.wikiWebview.webViewClient = WikiWebViewClient()
            binding.wikiWebview.loadUrl(navArgs.wikiUrl)
        }
        return binding.root
    }
}
