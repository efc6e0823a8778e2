/*
 * Names the function that DAOs call, once per operation, to get the database asynchronously.
 */
package uk.co.quarilix

import reactivemongo.api.DefaultDB

import scala.concurrent.Future

package object mongodb {
  type DatabaseProvider = () => Future[DefaultDB]
}
