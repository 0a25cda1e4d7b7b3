/*
 * Drives the Compose login screen under Robolectric against a local HTTP server that replies like
 * the sign-in service. startServer opens the server on a free port, writes its base URL into the
 * shared preferences, removes any saved token and resets AppContainer.instance; stopServer stops
 * the server and resets it again. The inner Screen class reads the semantics tree, invokes its
 * actions and pumps the main looper, and awaitAnswer polls until the server has logged enough
 * requests and the login view model is no longer communicating. Request bodies are logged on the
 * server thread and read on the test thread, so every access is synchronized.
 */
package ru.QuareRen.android.JustCalendar

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.appset.AppSetManager
import appcontainer.AppContainer
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.QuareRen.android.JustCalendar.Activities.CalendarForm
import ru.QuareRen.android.services.ui.LoginActivity
import java.net.InetSocketAddress
import java.time.Duration

/** J27: the Compose login screen, read and driven through its semantics tree; a sign-in stand-in runs on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Bodies of the requests the server received, in arrival order; guarded by
     * synchronized(requests) because the server thread writes while awaitAnswer reads.
     */
    private val requests = ArrayList<JSONObject>()
    private lateinit var server: HttpServer
    /**
     * The app's settings, taken from the first element of AppSetManager's instance; the tests
     * write the base URL here and read the saved token back.
     */
    private val prefs get() = AppSetManager.getInstance().first as SharedPreferences

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, read back through server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/auth") { ex ->
            val body = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            // The password "broken" gets a 500 with no body (length -1), so the failed-request
            // path can be checked.
            if (body.getString("password") == "broken") {
                ex.responseHeaders.add("Content-Type", "text/plain")
                ex.sendResponseHeaders(500, -1)
                ex.close()
                // The body is logged only after the response is sent, so a logged request always
                // has its reply on the way.
                synchronized(requests) { requests.add(body) }
                return@createContext
            }
            val ok = body.getString("password") == "secret12"
            // Any other password gets a 200 JSON answer: success with a token for secret12,
            // otherwise success false with an error message.
            val answer = (if (ok) """{"success":true,"value":"tok-42"}""" else """{"success":false,"value":"Неверный пароль"}""").toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
            synchronized(requests) { requests.add(body) }
        }
        server.start()
        // commit writes synchronously, so the URL and the removed token are in place before any
        // activity starts.
        prefs.edit().putString("auth_base_url", "http://127.0.0.1:${server.address.port}/").remove("value").commit()
        AppContainer.instance = null
    }

    @After
    fun stopServer() {
        server.stop(0)
        AppContainer.instance = null
    }

    @Test
    fun drawerLoginSignsInAndSavesToken() {
        val form = Robolectric.buildActivity(CalendarForm::class.java).setup().get()
        // The drawer's login item starts LoginActivity; open uses the intent the form started
        // instead of launching it afresh.
        form.navigationView!!.menu.performIdentifierAction(R.id.nav_login, 0)
        val screen = open(shadowOf(form).nextStartedActivity)

        // Editable fields in tree order, login first and password second; their Text holds the
        // field labels.
        val fields = screen.find { it.config.contains(SemanticsProperties.EditableText) }
        assertEquals(listOf("Логин", "Пароль"), fields.map { it.config[SemanticsProperties.Text][0].text })
        val terms = screen.find { texts(it).any { t -> t.text.startsWith("Я принимаю") } }.single()
            .let { texts(it).first() }
        assertEquals("Я принимаю условия использования и политику конфиденциальности", terms.text)
        // The terms text carries two link annotations over its full length.
        assertEquals(2, terms.getLinkAnnotations(0, terms.length).size)
        assertEquals("Войти", texts(screen.button()).single().text)

        screen.type(fields[0], "ivanov")
        screen.type(fields[1], "secret12")
        // The checkbox is not ticked yet, so the button stays disabled even though both fields are
        // valid.
        assertFalse(screen.buttonEnabled())
        screen.click(screen.checkbox())
        assertTrue(screen.buttonEnabled())
        screen.click(screen.button())
        // Reading the token before the screen leaves its busy state could see no value yet.
        screen.awaitAnswer(1)
        assertEquals("ivanov", requests[0].getString("login"))
        assertEquals("secret12", requests[0].getString("password"))
        assertEquals("tok-42", prefs.getString("value", null))
    }

    /** The button needs all three conditions (6 characters pass, 5 do not); a refused sign-in stores no token. */
    @Test
    fun buttonRuleAndRefusedSignIn() {
        // The screen can also be opened directly by intent, without the drawer.
        val screen = open(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        val fields = screen.find { it.config.contains(SemanticsProperties.EditableText) }
        screen.type(fields[0], "ivanov")
        screen.type(fields[1], "wrong1")
        screen.click(screen.checkbox())
        assertTrue(screen.buttonEnabled())
        // Each type replaces the whole field, so setting "ivanov" again two lines later restores
        // the valid state.
        screen.type(fields[0], "ivan5")
        assertFalse(screen.buttonEnabled())
        screen.type(fields[0], "ivanov")
        screen.type(fields[1], "wrong")
        assertFalse(screen.buttonEnabled())
        screen.type(fields[1], "wrong1")
        // Unticking the checkbox disables the button again; the next click re-ticks it before
        // sending.
        screen.click(screen.checkbox())
        assertFalse(screen.buttonEnabled())
        screen.click(screen.checkbox())

        screen.click(screen.button())
        screen.awaitAnswer(1)
        // The server answered success false, so no token is stored.
        assertNull(prefs.getString("value", null))

        // A failed request (the server answers 500) leaves the busy state too.
        screen.type(fields[1], "broken")
        screen.click(screen.button())
        // The count includes the earlier refused request, so two answers are awaited.
        screen.awaitAnswer(2)
        assertTrue(screen.buttonEnabled())
    }

    /**
     * setup runs the activity through create, start and resume; the Compose root is then found in
     * its view tree and the looper settled once.
     */
    private fun open(intent: Intent): Screen {
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        val screen = Screen(findRoot(activity.window.decorView)!!)
        screen.settle()
        return screen
    }

    /**
     * Depth-first search that returns the first view implementing ViewRootForTest, or null if none
     * exists.
     */
    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Nodes without Text give an empty list, so callers can filter with any and first without null
     * checks.
     */
    private fun texts(node: SemanticsNode): List<AnnotatedString> = node.config.getOrNull(SemanticsProperties.Text) ?: emptyList()

    private inner class Screen(val root: ViewRootForTest) {
        // Five idle passes of 20 ms each advance the paused main looper so recomposition and work
        // posted by earlier work can run.
        fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

        // Walks the whole tree depth-first, parents before children, so results come out in screen
        // order.
        fun find(match: (SemanticsNode) -> Boolean): List<SemanticsNode> {
            val out = ArrayList<SemanticsNode>()
            fun walk(n: SemanticsNode) { if (match(n)) out.add(n); n.children.forEach(::walk) }
            walk(root.semanticsOwner.rootSemanticsNode)
            return out
        }

        // single() fails when there is none or more than one, so a second button or checkbox
        // breaks these helpers loudly.
        fun button() = find { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }.single()
        fun checkbox() = find { it.config.getOrNull(SemanticsProperties.Role) == Role.Checkbox }.single()
        // A disabled node carries the Disabled property; its absence means enabled.
        fun buttonEnabled() = !button().config.contains(SemanticsProperties.Disabled)

        fun click(node: SemanticsNode) { node.config[SemanticsActions.OnClick].action!!.invoke(); settle() }

        // The field is found again by id so the action comes from the current tree rather than
        // from the node passed in.
        fun type(field: SemanticsNode, text: String) {
            val id = field.id
            find { it.id == id }.single().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
            settle()
        }

        /** Waits until the stand-in has answered [count] requests and the screen has taken the answer. */
        fun awaitAnswer(count: Int) {
            // The request runs on a real server thread, so the loop sleeps in real time and
            // settles the looper each turn until the answer is taken, failing after 15 seconds.
            val end = System.currentTimeMillis() + 15000
            while (synchronized(requests) { requests.size } < count ||
                AppContainer.instance!!.loginViewModel!!.uiState.value.communicating) {
                assertTrue("no answer from the sign-in stand-in", System.currentTimeMillis() < end)
                Thread.sleep(20)
                settle()
            }
        }
    }
}
