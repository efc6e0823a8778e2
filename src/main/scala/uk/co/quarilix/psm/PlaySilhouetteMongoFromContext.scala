/*
 * Builds these components from a Play context, taking the Mongo connection, database name and
 * parsed URI from a ReactiveMongo helper and registering a database health check during
 * construction.
 */
package uk.co.quarilix.psm

import play.api.ApplicationLoader.Context
import play.api.libs.ws.ahc.AhcWSComponents
import play.api.mvc.EssentialFilter
import play.api.routing.Router
import play.modules.reactivemongo.{ReactiveMongoApi, ReactiveMongoApiComponents, ReactiveMongoApiFromContext}
import reactivemongo.api.MongoConnection
import uk.co.quarilix.diagnostics.DiagnosticsFromContext
import uk.co.quarilix.mongodb.DatabaseProvider

import scala.concurrent.duration.DurationInt

abstract class PlaySilhouetteMongoFromContext(context: Context, name: String)
  extends DiagnosticsFromContext(context, name)
    with PlaySilhouetteMongoComponents
    with AhcWSComponents
    with ReactiveMongoApiComponents {

  private val reactiveMongoApiFromContext = new ReactiveMongoApiFromContext(context) {
    // Only the Mongo members of this helper are read, so its routing members are left null.
    def router: Router = null
    def httpFilters: Seq[EssentialFilter] = null
  }

  def dbName: String = reactiveMongoApiFromContext.dbName

  def parsedUri: MongoConnection.ParsedURI = reactiveMongoApiFromContext.parsedUri

  override lazy val reactiveMongoApi: ReactiveMongoApi = reactiveMongoApiFromContext.reactiveMongoApi

  /**
   * Each call asks the current connection for the database again, so Mongo is only reached when a
   * caller invokes the provider.
   */
  lazy val databaseProvider: DatabaseProvider = () => reactiveMongoApi.connection.database(dbName)

  // Runs in the constructor; the ping goes through databaseProvider and is registered with a
  // one-minute duration.
  registerHealthCheck("database", DatabasePing(databaseProvider), 1.minute)
}
