/*
 * Stores OAuth2 tokens per login for Silhouette's auth-info repository. Each operation gets the
 * collection anew through the database provider and selects by the loginInfo field. add, update
 * and save all upsert, so they behave alike whether or not a document exists, and remove deletes
 * by the same selector.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.LoginInfo
import com.mohiva.play.silhouette.impl.providers.OAuth2Info
import reactivemongo.api.collections.bson.BSONCollection
import reactivemongo.bson.{BSONDocument, Macros}
import uk.co.quarilix.mongodb.Bson._
import uk.co.quarilix.mongodb.DatabaseProvider
import uk.co.quarilix.psm.LoginInfoHandler._

import scala.concurrent.{ExecutionContext, Future}

/**
 * Keeps each login's OAuth2Info in the "oauth2Info" collection as {loginInfo, authInfo}.
 */
class MongoDbOauth2AuthInfoDao(databaseProvider: DatabaseProvider)(implicit ec: ExecutionContext) extends SilhouetteDao {

  /**
   * This macro-derived handler writes OAuth2Info's fields under their Scala names, and find and
   * save below need it implicitly to read and write authInfo.
   */
  implicit val oauth2InfoBsonHandler = Macros.handler[OAuth2Info]

  def collection: Future[BSONCollection] = databaseProvider().map(_.collection[BSONCollection]("oauth2Info"))

  override def find(loginInfo: LoginInfo): Future[Option[OAuth2Info]] =
    // When no document matches the login, the result is None.
    collection.flatMap(_.find("loginInfo" === loginInfo).one[BSONDocument]).map(_.flatMap(_.getAs[OAuth2Info]("authInfo")))

  override def add(loginInfo: LoginInfo, authInfo: OAuth2Info): Future[OAuth2Info] = save(loginInfo, authInfo)

  override def update(loginInfo: LoginInfo, authInfo: OAuth2Info): Future[OAuth2Info] = save(loginInfo, authInfo)

  /**
   * The upsert replaces the whole matching document, or inserts one when none matches. The result
   * is the given authInfo as passed in, not a re-read copy.
   */
  override def save(loginInfo: LoginInfo, authInfo: OAuth2Info): Future[OAuth2Info] = collection.flatMap(
    _.update("loginInfo" === loginInfo, BSONDocument("loginInfo" -> loginInfo, "authInfo" -> authInfo), upsert = true)
  ).map(_ => authInfo)

  /**
   * This completes with Unit whether or not a document matched.
   */
  override def remove(loginInfo: LoginInfo): Future[Unit] = collection.flatMap(_.remove("loginInfo" === loginInfo)).map(_ => ())
}
