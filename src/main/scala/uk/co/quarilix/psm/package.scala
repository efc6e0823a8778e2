/*
 * Aliases that fix Silhouette's generic types to this library's DefaultEnv, User, cookie
 * authenticator and OAuth2Info.
 */
package uk.co.quarilix

import com.mohiva.play.silhouette.api.{Authorization, Environment}
import com.mohiva.play.silhouette.impl.authenticators.CookieAuthenticator
import com.mohiva.play.silhouette.impl.providers.OAuth2Info
import com.mohiva.play.silhouette.persistence.daos.DelegableAuthInfoDAO

package object psm {
  type Silhouette = com.mohiva.play.silhouette.api.Silhouette[DefaultEnv]
  type SilhouetteEnvironment = Environment[DefaultEnv]
  type SilhouetteAuthorization = Authorization[User, CookieAuthenticator]
  /**
   * MongoDbOauth2AuthInfoDao implements this type, so a DelegableAuthInfoRepository can hand
   * OAuth2Info to it.
   */
  type SilhouetteDao = DelegableAuthInfoDAO[OAuth2Info]
}
