/*
 * Checks that FixedValidUsersAuthorization lets a user in only when their email is one of the
 * listed addresses, and refuses a user with no email.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.LoginInfo
import org.junit.Assert._
import org.junit.Test
import uk.co.quarilix.psm.TestSupport._

class FixedValidUsersAuthorizationTest {
  @Test def letsInOnlyListedEmails(): Unit = {
    val authorization = FixedValidUsersAuthorization(Seq("a@example.com", "b@example.com"))
    def allowed(email: Option[String]) =
      // The authenticator and the request are passed as null, so this test relies on the check
      // reading only the user.
      await(authorization.isAuthorized(User(None, LoginInfo("google", "1"), None, None, None, email, None, None, None, None), null)(null))
    assertTrue(allowed(Some("b@example.com")))
    assertFalse(allowed(Some("c@example.com")))
    assertFalse(allowed(None))
  }
}
