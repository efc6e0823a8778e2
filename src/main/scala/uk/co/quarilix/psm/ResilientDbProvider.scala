/*
 * Declares one asynchronous way to obtain a Mongo database handle, implemented by the retrying
 * Akka provider.
 */
package uk.co.quarilix.psm

import reactivemongo.api.DefaultDB

import scala.concurrent.Future

trait ResilientDbProvider {
  def db: Future[DefaultDB]
}
