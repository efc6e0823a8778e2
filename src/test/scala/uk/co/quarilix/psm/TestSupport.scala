package uk.co.quarilix.psm

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import reactivemongo.api.{MongoConnection, MongoDriver}
import stubs.MongoDbStandIn
import uk.co.quarilix.mongodb.DatabaseProvider

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}

object TestSupport {
  lazy val connection: MongoConnection =
    MongoDriver().connection(MongoConnection.parseURI(MongoDbStandIn.start(0, "test")).get)

  def databaseProvider(name: String): DatabaseProvider = () => connection.database(name)

  implicit lazy val materializer: ActorMaterializer = ActorMaterializer()(ActorSystem())

  /**
   * Waits up to 30 seconds and then throws TimeoutException; a failed future rethrows its own
   * exception.
   */
  def await[T](future: Future[T]): T = Await.result(future, 30.seconds)
}
