package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.LoginInfo

import scala.concurrent.Future

/**
 * Sets out how users are stored: found by their Silhouette login, listed all together, and saved.
 */
trait UserDao {
  def findByLoginInfo(loginInfo: LoginInfo): Future[Option[User]]
  def findAll(): Future[Seq[User]]
  def save(user: User): Future[User]
}
