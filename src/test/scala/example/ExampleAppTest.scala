package example

import java.net.URI
import java.net.http.HttpResponse.BodyHandlers
import java.net.http.{HttpClient, HttpRequest, HttpResponse}

import com.mohiva.play.silhouette.api.LoginInfo
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import uk.co.quarilix.psm.TestSupport._

class ExampleAppTest {
  val home = "http://127.0.0.1:9000/"
  val client: HttpClient = HttpClient.newHttpClient()

  /**
   * headers alternate names and values: ("Cookie", c, "X-Requested-With", "XMLHttpRequest") gives
   * two headers, while an odd count fails at h(1).
   */
  def get(url: String, headers: String*): HttpResponse[String] = client.send(
    headers.grouped(2).foldLeft(HttpRequest.newBuilder(URI.create(url)))((b, h) => b.header(h(0), h(1))).build(), BodyHandlers.ofString())

  /**
   * This throws NoSuchElementException when the header is absent.
   */
  def header(response: HttpResponse[String], name: String): String = response.headers.firstValue(name).get

  /**
   * Signs in as a browser would and returns the cookie.
   */
  def signIn(email: String): String = {
    val google = header(get(home), "Location")
    assertTrue(google.startsWith("http://127.0.0.1:9001/auth?"))
    val signIn = "value=\"([^\"]+)\"".r.findFirstMatchIn(get(google).body).get.group(1)
    // Submitting the form redirects back to the app with a code, and following that redirect signs
    // in and redirects to "/".
    val back = get(header(get(s"http://127.0.0.1:9001/signin?signIn=$signIn&email=$email"), "Location"))
    assertEquals("/", header(back, "Location"))
    // Only name=value is kept from Set-Cookie, with the attributes dropped, ready for a Cookie
    // header.
    header(back, "Set-Cookie").split(';').head
  }

  @Test def signsInAndOut(): Unit = {
    val components = ExampleApp.start()
    val ann = signIn("ann@example.com")
    val answer = get(home, "Cookie", ann)
    assertEquals(200, answer.statusCode)
    assertEquals("ann@example.com", (Json.parse(answer.body) \ "email").as[String])
    assertTrue(await(components.userDao.findByLoginInfo(LoginInfo("google", "ann@example.com"))).isDefined)

    val bob = signIn("bob@example.com")
    assertEquals(403, get(home, "Cookie", bob).statusCode)
    // With no cookie and the AJAX header the answer is 401 instead of a redirect. A signed-in user
    // who is refused gets 403 with or without the header.
    assertEquals(401, get(home, "X-Requested-With", "XMLHttpRequest").statusCode)
    assertEquals(403, get(home, "Cookie", bob, "X-Requested-With", "XMLHttpRequest").statusCode)

    val signOut = get(home + "signout", "Cookie", ann)
    assertEquals("/", header(signOut, "Location"))
    // Sign-out sets the id cookie to an empty value.
    assertTrue(header(signOut, "Set-Cookie").startsWith("id=;"))
  }
}
