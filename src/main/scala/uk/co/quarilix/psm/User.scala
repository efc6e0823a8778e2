/*
 * Ties the authenticated user record to storage and JSON: the companion supplies implicit JSON and
 * BSON codecs plus an IsPersistable instance built from getter and copy-setter pairs for the id
 * and both timestamps.
 */
package uk.co.quarilix.psm

import java.time.Instant

import com.mohiva.play.silhouette.api.{Identity, LoginInfo}
import play.api.libs.json.{Json, _}
import reactivemongo.bson._
import uk.co.quarilix.mongodb.Bson._
import uk.co.quarilix.mongodb.{ID, IsPersistable}
import uk.co.quarilix.psm.LoginInfoHandler._

case class User(_id: Option[ID],
  loginInfo: LoginInfo,
  firstName: Option[String],
  lastName: Option[String],
  fullName: Option[String],
  email: Option[String],
  avatarURL: Option[String],
  extras: Option[Map[String, String]],
  dateCreated: Option[Instant],
  lastUpdated: Option[Instant]) extends Identity

object User {
  /**
   * Each setter takes a value and returns a User => User function that wraps the value in Some.
   */
  implicit val userIsPersistable: IsPersistable[User] = IsPersistable[User](
    _._id, id => _.copy(_id = Some(id)), _.dateCreated, i => _.copy(dateCreated = Some(i)), _.lastUpdated, i => _.copy(lastUpdated = Some(i))
  )
  implicit val userJsonFormat: OFormat[User] = Json.format[User]
  /**
   * The macro needs implicit BSON handlers in scope for every field type, LoginInfo included.
   */
  implicit val userBsonHandler: BSONDocumentHandler[User] = Macros.handler[User]
}
