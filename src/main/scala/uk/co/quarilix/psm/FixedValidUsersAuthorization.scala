package uk.co.quarilix.psm

import com.mohiva.play.silhouette.impl.authenticators.CookieAuthenticator
import play.api.mvc.Request

import scala.concurrent.Future

object FixedValidUsersAuthorization {

  def apply(validEmailAddresses: Seq[String]): FixedValidUsersAuthorization =
    new FixedValidUsersAuthorization(validEmailAddresses)
}

class FixedValidUsersAuthorization(validEmailAddresses: Seq[String]) extends SilhouetteAuthorization {

  /**
    * Checks whether the user is authorized to execute the action.
    *
    * @param identity The current identity instance if one exists.
    * @tparam B The type of the request body.
    * @return True if the user is authorized, false otherwise.
    */
  override def isAuthorized[B](identity: User, authenticator: CookieAuthenticator)(implicit request: Request[B]): Future[Boolean] = {
    // Users with no email are never authorized; matching is exact and case-sensitive against the
    // configured list.
    Future.successful(identity.email.exists(email => validEmailAddresses.contains(email)))
  }
}
