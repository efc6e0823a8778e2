/*
 * Provides a macro-derived BSON handler so LoginInfo values can be stored and queried.
 */
package uk.co.quarilix.psm

object LoginInfoHandler {

  import com.mohiva.play.silhouette.api.LoginInfo
  import reactivemongo.bson.Macros

  implicit val loginInfoBsonHandler = Macros.handler[LoginInfo]
}
