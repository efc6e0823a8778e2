package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.actions.SecuredActionBuilder
import play.api.mvc.AnyContent

trait Security {
  def SecuredAction: SecuredActionBuilder[DefaultEnv, AnyContent]
}

/**
 * Secured actions that only let in the users whom the authorization allows.
 */
class SecurityImpl(silhouette: Silhouette, authorization: SilhouetteAuthorization) extends Security {
  override def SecuredAction: SecuredActionBuilder[DefaultEnv, AnyContent] = silhouette.SecuredAction(authorization)
}
