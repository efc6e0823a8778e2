/*
 * Acts as Silhouette's identity service over a UserDao. retrieve looks a user up by login. save
 * merges a fresh social profile into the stored user, or into a new one, before writing it back.
 */
package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.LoginInfo
import com.mohiva.play.silhouette.api.services.IdentityService
import com.mohiva.play.silhouette.impl.providers.CommonSocialProfile

import scala.concurrent.{ExecutionContext, Future}

class UserServiceImpl(userDao: UserDao)(implicit ec: ExecutionContext) extends IdentityService[User] {

  override def retrieve(loginInfo: LoginInfo): Future[Option[User]] = userDao.findByLoginInfo(loginInfo)

  /**
   * Updates the user with the profile's login info from the profile, or creates it.
   */
  def save(profile: CommonSocialProfile): Future[User] = retrieve(profile.loginInfo).flatMap { found =>
    // A new user starts with no _id and every other optional field None, and the DAO saves it from
    // there. Fields not copied below, such as _id and the dates, carry over from a found user.
    // Profile values are copied as they are, so a None in the profile clears the stored value.
    val user = found.getOrElse(User(None, profile.loginInfo, None, None, None, None, None, None, None, None))
    userDao.save(user.copy(firstName = profile.firstName, lastName = profile.lastName, fullName = profile.fullName,
      email = profile.email, avatarURL = profile.avatarURL))
  }
}
