/*
 * Checks that a MongoDB database responds by running a ping command, yielding "ok" on a true reply
 * and a failed future otherwise; the companion wraps this as a reusable no-argument function.
 */
package uk.co.quarilix.psm

import reactivemongo.api.{BSONSerializationPack, FailoverStrategy, SerializationPack}
import reactivemongo.api.commands.{Command, CommandWithPack, CommandWithResult, ImplicitCommandHelpers}
import reactivemongo.bson._
import uk.co.quarilix.mongodb.DatabaseProvider

import scala.concurrent.{ExecutionContext, Future}

class DatabasePing(databaseProvider: DatabaseProvider) {

  trait PingCommand[P <: SerializationPack] extends ImplicitCommandHelpers[P] {
    case object Ping extends Command with CommandWithPack[pack.type] with CommandWithResult[Boolean]
  }

  object BSONPingCommand extends PingCommand[BSONSerializationPack.type] {
    override val pack: BSONSerializationPack.type = BSONSerializationPack

    implicit object PingWriter extends BSONDocumentWriter[Ping.type] {
      val command: BSONDocument = BSONDocument("ping" -> 1D)
      override def write(ping: BSONPingCommand.Ping.type): BSONDocument = command
    }

    implicit object PingReader extends BSONDocumentReader[Boolean] {
      /**
       * The reply counts as success only if its "ok" field reads as boolean-like true; a missing
       * or false field yields false.
       */
      override def read(bson: BSONDocument): Boolean = bson.getAs[BSONBooleanLike]("ok").exists(_.toBoolean)
    }
  }

  def ping()(implicit ec: ExecutionContext): Future[String] = {
    import BSONPingCommand._
    for {
      db <- databaseProvider()
      ok <- db.runCommand(Ping, FailoverStrategy.default)(PingWriter, PingReader, ec)
    } yield ok match {
      case true => "ok"
      // A false reply fails the returned future with this exception instead of yielding a string.
      case false => throw new IllegalStateException("Cannot ping the MongoDB database.")
    }
  }
}

object DatabasePing {
  /**
   * The execution context is captured once here; each call of the returned function sends a fresh
   * ping.
   */
  def apply(databaseProvider: DatabaseProvider)(implicit ec: ExecutionContext): () => Future[String] = {
    val databasePing = new DatabasePing(databaseProvider)
    () => {
      databasePing.ping()
    }
  }
}
