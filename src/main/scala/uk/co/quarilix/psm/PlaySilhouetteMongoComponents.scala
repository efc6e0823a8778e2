/*
 * Builds the Silhouette authentication stack for a Play app that signs users in with Google
 * OAuth2, keeps their session in an encrypted cookie and stores users and OAuth2 auth info through
 * MongoDB DAOs. The mixing application supplies the abstract members. All wiring happens inside
 * one block whose local lazy vals may refer to each other in any order. Only five results leave
 * that block, bound by a lazy tuple pattern, so the whole graph is built on first access to any
 * one of them. Secured requests without a signed-in user are sent into the social login flow.
 */
package uk.co.quarilix.psm

import java.time.Clock

import com.mohiva.play.silhouette.api.actions._
import com.mohiva.play.silhouette.api.crypto.CrypterAuthenticatorEncoder
import com.mohiva.play.silhouette.api.util.{PlayHTTPLayer, Clock => SilhouetteClock}
import com.mohiva.play.silhouette.api.{Environment, EventBus, SilhouetteProvider}
import com.mohiva.play.silhouette.crypto.{JcaCrypter, JcaCrypterSettings, JcaSigner, JcaSignerSettings}
import com.mohiva.play.silhouette.impl.authenticators.{CookieAuthenticatorService, CookieAuthenticatorSettings}
import com.mohiva.play.silhouette.impl.providers.{DefaultSocialStateHandler, OAuth2Settings}
import com.mohiva.play.silhouette.impl.providers.oauth2.GoogleProvider
import com.mohiva.play.silhouette.impl.util.{DefaultFingerprintGenerator, SecureRandomIDGenerator}
import com.mohiva.play.silhouette.persistence.repositories.DelegableAuthInfoRepository
import com.softwaremill.macwire._
import play.api.BuiltInComponents
import play.api.libs.ws.ahc.AhcWSComponents
import play.api.mvc._
import play.modules.reactivemongo.ReactiveMongoApiComponents
import uk.co.quarilix.diagnostics.DiagnosticsComponents
import uk.co.quarilix.mongodb.DatabaseProvider
import uk.co.quarilix.psm.ConfigLoaders._

import scala.concurrent.Future

trait PlaySilhouetteMongoComponents
  extends AhcWSComponents
    with ReactiveMongoApiComponents
    with DiagnosticsComponents
    with BuiltInComponents {

  /**
   * Supplied by the mixing application; both redirect targets are passed straight to the social
   * controller.
   */
  def redirectOnLogin: Call
  def redirectOnLogout: Call
  def authorization: SilhouetteAuthorization
  /**
   * A java.time clock, separate from the Silhouette clock created inside the wiring block.
   */
  def clock: Clock
  def controllerComponents: ControllerComponents
  /**
   * Abstract here; the context-based loader supplies one that opens the configured Mongo database.
   */
  def databaseProvider: DatabaseProvider

  // The Silhouette object graph is built locally; only the components below are exposed.
  lazy val (socialAuthController: SocialAuthController,
    silhouette: Silhouette,
    silhouetteEnvironment: SilhouetteEnvironment,
    authInfoDao: SilhouetteDao,
    userDao: UserDao) = {

    // wire fills the constructor arguments from values of matching type in scope, including this
    // trait's own members.
    lazy val userDao = wire[MongoDbUserDao]
    lazy val userService: UserServiceImpl = new UserServiceImpl(userDao)
    lazy val httpLayer: PlayHTTPLayer = wire[PlayHTTPLayer]

    // Settings are read from these configuration paths through the imported loaders, and
    // configuration.get throws on first build if a path is missing. This signer also signs the
    // authenticator cookie further down.
    lazy val socialStateSigner = new JcaSigner(configuration.get[JcaSignerSettings]("silhouette.socialStateHandler.signer"))
    // The empty set registers no extra state items beyond the handler's own.
    lazy val socialStateHandler = new DefaultSocialStateHandler(Set(), socialStateSigner)
    lazy val googleProvider = new GoogleProvider(httpLayer, socialStateHandler, configuration.get[OAuth2Settings]("silhouette.google"))

    lazy val crypter = new JcaCrypter(configuration.get[JcaCrypterSettings]("silhouette.authenticator.crypter"))
    lazy val idGenerator = new SecureRandomIDGenerator
    lazy val silhouetteClock = SilhouetteClock()
    lazy val eventBus: EventBus = EventBus()
    lazy val cookieHeaderEncoding: CookieHeaderEncoding = new DefaultCookieHeaderEncoding()
    lazy val authenticatorEncoder = new CrypterAuthenticatorEncoder(crypter)
    lazy val fingerprintGenerator = new DefaultFingerprintGenerator()
    lazy val cookieAuthenticatorSettings = configuration.get[CookieAuthenticatorSettings]("silhouette.cookie")
    // None means no authenticator repository, so the authenticator lives only in the cookie,
    // encoded by the crypter-based encoder.
    lazy val authenticatorService = new CookieAuthenticatorService(
      cookieAuthenticatorSettings,
      None,
      socialStateSigner,
      cookieHeaderEncoding,
      authenticatorEncoder,
      fingerprintGenerator,
      idGenerator,
      silhouetteClock)
    // Seq() registers no request providers; identities are looked up through userService.
    lazy val env: Environment[DefaultEnv] = Environment[DefaultEnv](userService, authenticatorService, Seq(), eventBus)

    lazy val bodyParserDefault = wire[BodyParsers.Default]
    lazy val unsecuredErrorHandler = wire[DefaultUnsecuredErrorHandler]
    lazy val unsecuredRequestHandler = new DefaultUnsecuredRequestHandler(unsecuredErrorHandler)
    lazy val unsecuredAction = new DefaultUnsecuredAction(unsecuredRequestHandler, bodyParserDefault)
    lazy val userAwareRequestHandler = wire[DefaultUserAwareRequestHandler]
    lazy val userAwareAction = new DefaultUserAwareAction(userAwareRequestHandler, bodyParserDefault)
    lazy val authInfoDao = wire[MongoDbOauth2AuthInfoDao]
    lazy val authInfoRepository = new DelegableAuthInfoRepository(authInfoDao)
    // When a secured action finds no authenticated user, this handler runs the social controller's
    // authenticate action on the same request header with an empty body, so the sign-in flow
    // starts instead of an error page. The reference to socialAuthController, declared later,
    // works because it is a local lazy val created on first use.
    lazy val securedErrorHandler = new DefaultSecuredErrorHandler(messagesApi) {
      override def onNotAuthenticated(implicit request: RequestHeader): Future[Result] = {
        socialAuthController.authenticate().apply(request).run()
      }
    }
    lazy val securedRequestHandler = new DefaultSecuredRequestHandler(securedErrorHandler)
    lazy val securedAction = new DefaultSecuredAction(securedRequestHandler, bodyParserDefault)

    lazy val socialAuthController = new SocialAuthController(
      controllerComponents,
      env,
      userAwareAction,
      userService,
      authInfoRepository,
      googleProvider,
      redirectOnLogin,
      redirectOnLogout)

    // Secured, unsecured and user-aware actions all share the default body parser.
    lazy val silhouette: Silhouette =
      new SilhouetteProvider(env, securedAction, unsecuredAction, userAwareAction) with SilhouetteAjaxSupport

    (socialAuthController, silhouette, env, authInfoDao, userDao)
  }
}
