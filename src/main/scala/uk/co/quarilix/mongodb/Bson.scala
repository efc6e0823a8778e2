/*
 * Adds a "field" === value syntax for selector documents and a handler that stores Instant as a
 * BSON date.
 */
package uk.co.quarilix.mongodb

import java.time.Instant

import reactivemongo.bson.{BSONDateTime, BSONDocument, BSONHandler, BSONValue, BSONWriter}

object Bson {

  implicit class Field(val name: String) extends AnyVal {
    /**
     * The selector document {name: value}.
     */
    def ===[V](value: V)(implicit writer: BSONWriter[V, _ <: BSONValue]): BSONDocument = BSONDocument(name -> value)
  }

  implicit val instantBsonHandler: BSONHandler[BSONDateTime, Instant] =
    // toEpochMilli keeps whole milliseconds, so any finer digits of an Instant are dropped on
    // write.
    BSONHandler(date => Instant.ofEpochMilli(date.value), instant => BSONDateTime(instant.toEpochMilli))
}
