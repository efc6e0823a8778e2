package uk.co.quarilix.mongodb

import java.time.Clock
import java.time.temporal.ChronoUnit

import reactivemongo.api.Cursor
import reactivemongo.api.collections.bson.BSONCollection
import reactivemongo.api.indexes.Index
import reactivemongo.bson.{BSONDocument, BSONDocumentHandler}
import uk.co.quarilix.mongodb.Bson._

import scala.concurrent.{ExecutionContext, Future}

/**
 * Stores documents of type T in one collection, ensuring the given indexes on it.
 */
abstract class MongoDbDao[T](val databaseProvider: DatabaseProvider, val clock: Clock, collectionName: String, indexes: Seq[Index])
  (implicit handler: BSONDocumentHandler[T], persistable: IsPersistable[T], ec: ExecutionContext) {

  def collection: Future[BSONCollection] = for {
    db <- databaseProvider()
    collection = db.collection[BSONCollection](collectionName)
    _ <- Future.traverse(indexes)(collection.indexesManager.ensure)
  } yield collection

  def findOne(selector: BSONDocument): Future[Option[T]] = collection.flatMap(_.find(selector).one[T])

  def findAll(): Future[Seq[T]] =
    collection.flatMap(_.find(BSONDocument()).cursor[T]().collect[Seq](-1, Cursor.FailOnError[Seq[T]]()))

  /**
   * A document without an id gets a new one and its dateCreated; every save sets lastUpdated and
   * replaces the stored document with that id. Dates keep milliseconds, as BSON does.
   */
  def save(document: T): Future[T] = {
    import persistable._
    val now = clock.instant().truncatedTo(ChronoUnit.MILLIS)
    val identified = id(document).fold(withDateCreated(now)(withId(ID.generate())(document)))(_ => document)
    val saved = withLastUpdated(now)(identified)
    collection.flatMap(_.update("_id" === id(saved).get, saved, upsert = true)).map(_ => saved)
  }
}
