/*
 * Fixes Silhouette's environment types: identities are User and sessions are cookie
 * authenticators.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.Env
import com.mohiva.play.silhouette.impl.authenticators.CookieAuthenticator

trait DefaultEnv extends Env {
  type I = User
  type A = CookieAuthenticator
}
