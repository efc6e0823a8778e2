package uk.co.quarilix.mongodb

import play.api.libs.functional.syntax._
import play.api.libs.json.Format
import reactivemongo.bson.{BSONHandler, BSONObjectID}

/**
 * The _id of a stored document: an ObjectId in MongoDB, its hex string in JSON.
 */
case class ID(stringify: String)

object ID {
  def generate(): ID = ID(BSONObjectID.generate().stringify)

  implicit val idBsonHandler: BSONHandler[BSONObjectID, ID] =
    BSONHandler(id => ID(id.stringify), id => BSONObjectID.parse(id.stringify).get)
  implicit val idJsonFormat: Format[ID] = Format.of[String].inmap(ID(_), _.stringify)
}
