package example

import java.time.Clock

import play.api.ApplicationLoader.Context
import play.api.libs.json.Json
import play.api.mvc.{Call, EssentialFilter, Results}
import play.api.routing.Router
import play.api.routing.sird._
import play.api.{ApplicationLoader, Environment, Mode}
import play.core.server.{AkkaHttpServer, ServerConfig}
import stubs.{GoogleSignInStandIn, MongoDbStandIn}
import uk.co.quarilix.psm._

/**
 * An application of the library: its home page answers the signed-in user, if listed in silhouette.emails.
 */
class ExampleComponents(context: Context) extends PlaySilhouetteMongoFromContext(context, "example")
  with ConfigurationBasedAuthorizationComponents {

  override def clock: Clock = Clock.systemUTC()
  override def redirectOnLogin: Call = Call("GET", "/")
  override def redirectOnLogout: Call = Call("GET", "/")
  override lazy val httpErrorHandler = new JsonErrorHandler(environment)
  override def httpFilters: Seq[EssentialFilter] = Seq(new AccessLoggingFilter(clock))

  override def router: Router = Router.from {
    // The body runs only for a signed-in user whom the authorization lets in, and it answers with
    // that user as JSON. Other requests get SecuredAction's error handling: 401 or 403 for AJAX
    // requests, as the end-to-end test shows.
    case GET(p"/") => security.SecuredAction(request => Results.Ok(Json.toJson(request.identity)))
    case GET(p"/authenticate") => socialAuthController.authenticate()
    case GET(p"/signout") => socialAuthController.signOut()
  }
}

/**
 * Starts the MongoDB and Google sign-in stand-ins, then the example on 127.0.0.1:9000.
 */
object ExampleApp {
  def start(): ExampleComponents = {
    MongoDbStandIn.start(27117, "example")
    GoogleSignInStandIn.start(9001)
    // Dev mode matters to JsonErrorHandler, which puts a stackTrace field in server errors in
    // every mode but Prod.
    val components = new ExampleComponents(ApplicationLoader.createContext(Environment.simple(mode = Mode.Dev)))
    AkkaHttpServer.fromApplication(components.application, ServerConfig(port = Some(9000), address = "127.0.0.1"))
    components
  }

  def main(args: Array[String]): Unit = start()
}
