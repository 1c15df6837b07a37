/*
 * Tests the dashboard screen against local HTTP servers. These are a BackendStub serving the
 * product JSON, a MockWebServer with scripted responses, and imageServer for photos. Every test
 * sets sv.api.url before building activities, while idle and until pump the main looper as network
 * results arrive on other threads. Covered are the terms dialog and its stored consent, the
 * two-column product grid, and how refreshes on recreation keep or update the list. Also covered
 * are card and photo navigation to the wiki with back handling, and the join flow into
 * HomeActivity and the call screen.
 */
package io.supportvector.apps.sv

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import io.supportvector.activities.DashboardActivity
import io.supportvector.activities.HomeActivity
import io.supportvector.activities.VideoChatViewActivity
import io.supportvector.activities.WebViewActivity
import io.supportvector.backend.BackendStub
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

/** Serves from 127.0.0.1 a small PNG of one solid colour for each path given. */
internal fun imageServer(colors: Map<String, Int>) = MockWebServer().apply {
    // Answers each request by its exact path; any path not in the map gets a 404.
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val color = colors[request.path] ?: return MockResponse().setResponseCode(404)
            val png = Buffer()
            // Every pixel carries the one colour, so reading pixel (0,0) back in shownColor tells
            // which image reached the view.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
            return MockResponse().setHeader("Content-Type", "image/png").setBody(png)
        }
    }
    // Port 0 picks a free port; callers build URLs with url() only after this start.
    start(InetAddress.getByName("127.0.0.1"), 0)
}

/** The colour of the image an image view shows, read from its bitmap; null while it shows none. */
internal fun shownColor(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val products = "src/test/resources/products.json"
    private val backend = BackendStub(Paths.get(products))
    // Template of the wiki address the app loads; %s receives the product id already encoded, e.g.
    // ac+200%2Fx in the navigation test.
    private val wiki = "https://portal.example/webapp/library/?id=%s&lang=zh-Hans#/product"

    @Before
    fun start() {
        // Each test gets a fresh stub on a new port; tests that need another server overwrite the
        // property afterwards.
        System.setProperty("sv.api.url", backend.start())
        // Its cached instance would hand a ViewModel the Application of an earlier test.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() {
        // Cleared so later tests do not pick up the address of a stopped server.
        System.clearProperty("sv.api.url")
        backend.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Each round runs main-looper work, checks the condition, then sleeps 50 ms so background work
    // can finish. After 100 rounds (about 5 s) it fails with "timed out".
    private fun until(done: () -> Boolean) {
        for (i in 0 until 100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    // setup() runs create, start and resume; the extra idle drains work posted during them.
    private fun dashboard() = Robolectric.buildActivity(DashboardActivity::class.java).setup().also { idle() }

    // Waits until exactly two cards are laid out, the two products of the test file; any other
    // count waits out and fails.
    private fun shownList(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_product_list).also { rv -> until { rv.childCount == 2 } }

    // Only positions currently bound have a holder; an unbound one throws on the !!.
    private fun card(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun dialog(a: Activity) = a.findViewById<View>(R.id.tos_dialog).visibility

    @Test
    fun termsDialogLinksTheTermsAndIsRejectedOrAgreedOnce() {
        // Fresh preferences, so the first dashboard asks for consent.
        val first = dashboard().get()
        assertEquals(View.VISIBLE, dialog(first))
        val tos = first.findViewById<TextView>(R.id.tv_tos)
        val text = tos.text as Spanned
        // single() fails unless the terms text carries exactly one clickable span.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("《服务协议和隐私政策》", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        span.onClick(tos)
        // The span starts WebViewActivity; its intent is replayed to see which URL the web view
        // loads.
        val open = shadowOf(first).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, open.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, open).setup().get().findViewById<WebView>(R.id.wiki_webview)
        assertEquals("https://portal.example/webapp/terms_of_service.html", shadowOf(web).lastLoadedUrl)
        // Rejecting finishes the dashboard.
        first.findViewById<View>(R.id.btn_reject).performClick()
        assertTrue(first.isFinishing)

        // Rejection is not remembered: a new dashboard asks again. Only agreeing is stored.
        val second = dashboard().get()
        assertEquals(View.VISIBLE, dialog(second))
        second.findViewById<View>(R.id.btn_agree).performClick()
        idle()
        assertEquals(View.GONE, dialog(second))
        assertFalse(second.isFinishing)
        // Consent lives in this named SharedPreferences file under agree_terms_of_service; the
        // third dashboard below reads it and starts with the dialog gone.
        val prefs = second.getSharedPreferences("io.supportvector.apps.sv.preferences", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("agree_terms_of_service", false))
        assertEquals(View.GONE, dialog(dashboard().get()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun listsTheServersProductsWithPhotosInSpacedColumns() {
        // Photos come from a separate local server: red for rk-100, blue for ac-200.
        val photos = imageServer(mapOf("/photo/rk-100.png" to Color.RED, "/photo/ac-200.png" to Color.BLUE))
        val file = File("target/products-with-photos.json")
        file.writeText(File(products).readText().replace("http://127.0.0.1:1", photos.url("").toString().trimEnd('/')))
        val shop = BackendStub(file.toPath())
        // Overrides the address set in start(); the default stub keeps running until stop().
        System.setProperty("sv.api.url", shop.start())
        try {
            val rv = shownList(dashboard().get())
            val space = rv.resources.getDimensionPixelSize(R.dimen.grid_horizontal_spacing)
            val lm = rv.layoutManager!!
            listOf(Color.RED to "扫地机器人 R100", Color.BLUE to "空调 AC200").forEachIndexed { i, (color, name) ->
                val card = card(rv, i)
                assertEquals("Vector", text(card, R.id.tv_brand))
                assertEquals(name, text(card, R.id.tv_name))
                val photo = card.findViewById<ImageView>(R.id.pv_photo)
                until { shownColor(photo) == color }
                // Two columns share the spacing: i=0 gives [0, space] for left and right, i=1
                // gives [space, 0].
                assertEquals(listOf(i * space, (1 - i) * space), listOf(lm.getLeftDecorationWidth(card), lm.getRightDecorationWidth(card)))
            }
        } finally {
            shop.shutdown()
            photos.shutdown()
        }
    }

    @Test
    fun aResponseWithoutProductsOrA500KeepsTheShownList_anUpdatedProductChangesInPlace() {
        // Answers in order: the full list, an object without products, a 500, and a delayed list
        // in which R100 becomes R101.
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(File(products).readText()))
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("{}"))
        // The 500 ms body delay lets the observer below be registered before this answer lands.
        server.enqueue(MockResponse().setBody(File(products).readText().replace("R100", "R101")).setBodyDelay(500, TimeUnit.MILLISECONDS))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("sv.api.url", server.url("").toString().trimEnd('/'))
        val err = ByteArrayOutputStream()
        val stderr = System.err
        try {
            val screen = dashboard()
            shownList(screen.get())
            // Each recreation fetches again; this second request gets "{}".
            screen.recreate()
            until { server.requestCount == 2 }
            // Gives the second response time to be handled before stderr is captured.
            Thread.sleep(200)
            // From here stderr is captured so the app's "Server error : 500" line can be awaited;
            // the original stream is restored in finally.
            System.setErr(PrintStream(err, true))
            screen.recreate()
            until { err.toString().contains("Server error : 500") }
            val rv = shownList(screen.get())
            // After both bad answers the earlier list is still shown.
            assertEquals("空调 AC200", text(card(rv, 1), R.id.tv_name))

            screen.recreate()
            val moves = mutableListOf<String>()
            val updated = shownList(screen.get())
            updated.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { moves += "changed $start" }
                override fun onItemRangeInserted(start: Int, count: Int) { moves += "inserted $start" }
                override fun onItemRangeRemoved(start: Int, count: Int) { moves += "removed $start" }
            })
            until { text(card(updated, 0), R.id.tv_name) == "扫地机器人 R101" }
            // The refresh arrives as one change at position 0, with no removal or insertion, so
            // the card updates in place.
            assertEquals(listOf("changed 0"), moves)
        } finally {
            System.setErr(stderr)
            server.shutdown()
        }
    }

    @Test
    fun cardOrPhotoOpensTheWikiAndBackLeavesWebHistoryFirst() {
        val a = dashboard().get()
        // The dashboard hosts a navigation graph; destination ids tell which fragment is current.
        val nav = (a.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController
        fun web() = shadowOf(a.findViewById<WebView>(R.id.wiki_webview))
        // Back goes through the OnBackPressedDispatcher, so fragment callbacks are consulted
        // before the activity's own handling.
        fun back() = a.onBackPressedDispatcher.onBackPressed().also { idle() }

        card(shownList(a), 0).performClick()
        idle()
        assertEquals(R.id.wiki_fragment, nav.currentDestination!!.id)
        assertEquals(wiki.format("rk-100"), web().lastLoadedUrl)
        back()
        assertEquals(R.id.dashboard_fragment, nav.currentDestination!!.id)

        // The photo opens the wiki too, not only the whole card.
        card(shownList(a), 1).findViewById<View>(R.id.pv_photo).performClick()
        idle()
        assertEquals(wiki.format("ac+200%2Fx"), web().lastLoadedUrl)
        // While the WebView reports history, back calls goBack and stays on the wiki. Once it
        // cannot go back, back pops to the dashboard without finishing the activity.
        web().setCanGoBack(true)
        back()
        assertEquals(R.id.wiki_fragment, nav.currentDestination!!.id)
        assertEquals(1, web().goBackInvocations)
        web().setCanGoBack(false)
        back()
        assertEquals(R.id.dashboard_fragment, nav.currentDestination!!.id)
        assertFalse(a.isFinishing)
    }

    @Test
    fun joinOpensHomeWhereACodeStartsTheCallAndABlankOneToasts() {
        val a = dashboard().get()
        a.findViewById<View>(R.id.btn_join_meeting).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, open.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, open).setup().get()
        val input = home.findViewById<EditText>(R.id.et_message)
        val send = home.findViewById<View>(R.id.btn_send)

        // A code that is blank after trimming only toasts and starts nothing.
        input.setText("  ")
        send.performClick()
        assertEquals(home.getString(R.string.home_code_empty), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        // Surrounding spaces are trimmed before the code is passed on.
        input.setText(" 8391 ")
        send.performClick()
        val call = shadowOf(home).nextStartedActivity
        assertEquals(VideoChatViewActivity::class.java.name, call.component!!.className)
        // Read with default true, so the check passes only if IS_EXPERT is really present as
        // false.
        assertEquals("8391", call.getStringExtra("AGORA_CODE"))
        assertFalse(call.getBooleanExtra("IS_EXPERT", true))
    }
}
