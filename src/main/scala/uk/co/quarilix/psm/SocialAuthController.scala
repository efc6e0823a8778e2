/*
 * Drives Google OAuth2 sign-in and sign-out. Once the provider hands back tokens, authenticate
 * stores the profile as a user and stores the tokens. It then creates and initialises a cookie
 * authenticator and embeds the cookie in a redirect to redirectOnLogin. signOut discards any
 * authenticator on the request and redirects to redirectOnLogout.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.actions.UserAwareAction
import com.mohiva.play.silhouette.api.repositories.AuthInfoRepository
import com.mohiva.play.silhouette.api.{LoginEvent, LogoutEvent}
import com.mohiva.play.silhouette.impl.providers.oauth2.GoogleProvider
import play.api.mvc._

import scala.concurrent.{ExecutionContext, Future}

/**
 * Signs users in with Google and out again.
 */
class SocialAuthController(controllerComponents: ControllerComponents,
  env: SilhouetteEnvironment,
  userAwareAction: UserAwareAction,
  userService: UserServiceImpl,
  authInfoRepository: AuthInfoRepository,
  googleProvider: GoogleProvider,
  redirectOnLogin: Call,
  redirectOnLogout: Call) extends AbstractController(controllerComponents) {

  /**
   * This execution context serves the flatMap and the for-comprehension below.
   */
  implicit val ec: ExecutionContext = controllerComponents.executionContext

  /**
   * Redirects to Google without a code; with one, signs in the user it belongs to.
   */
  def authenticate(): Action[AnyContent] = Action.async { implicit request =>
    // Left is a result the provider has already made, such as the redirect to Google. Right
    // carries the tokens obtained for the returned code.
    googleProvider.authenticate().flatMap {
      case Left(redirect) => Future.successful(redirect)
      case Right(authInfo) => for {
        profile <- googleProvider.retrieveProfile(authInfo)
        // The steps run in order, and a failure in any of them fails the action's future before a
        // cookie is made. The user is saved before its tokens, and the authenticator is created
        // only after both stores succeed.
        user <- userService.save(profile)
        _ <- authInfoRepository.save(profile.loginInfo, authInfo)
        authenticator <- env.authenticatorService.create(profile.loginInfo)
        // init turns the authenticator into a cookie, and embed adds that cookie to the redirect
        // as Set-Cookie.
        cookie <- env.authenticatorService.init(authenticator)
        result <- env.authenticatorService.embed(cookie, Redirect(redirectOnLogin))
      } yield {
        // The login event is published only once every step above has succeeded.
        env.eventBus.publish(LoginEvent(user, request))
        result
      }
    }
  }

  def signOut(): Action[AnyContent] = userAwareAction(env).async { implicit request =>
    val result = Redirect(redirectOnLogout)
    // Without an authenticator the redirect goes out unchanged. With one, discard returns the
    // redirect with a Set-Cookie that empties the cookie; the test expects it to start with
    // "id=;".
    request.authenticator.fold(Future.successful(result)) { authenticator =>
      // No logout event is published when the authenticator has no matching user, but the
      // authenticator is still discarded.
      request.identity.foreach(user => env.eventBus.publish(LogoutEvent(user, request)))
      env.authenticatorService.discard(authenticator, result)
    }
  }
}
