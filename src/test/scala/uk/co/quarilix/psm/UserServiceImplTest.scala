/*
 * Checks that saving a second profile for the same login updates the stored user instead of adding
 * one. The _id is the same, the first name and email are new, there is one user in the database,
 * and retrieve finds it.
 */
package uk.co.quarilix.psm

import java.time.Clock

import com.mohiva.play.silhouette.api.LoginInfo
import com.mohiva.play.silhouette.impl.providers.CommonSocialProfile
import org.junit.Assert._
import org.junit.Test
import uk.co.quarilix.psm.TestSupport._

import scala.concurrent.ExecutionContext.Implicits.global

class UserServiceImplTest {
  @Test def secondSaveUpdatesTheUser(): Unit = {
    // Its own database name keeps other tests' users out of findAll.
    val userDao = new MongoDbUserDao(databaseProvider("service"), Clock.systemUTC())
    val userService = new UserServiceImpl(userDao)
    val loginInfo = LoginInfo("google", "1")
    val first = await(userService.save(CommonSocialProfile(loginInfo, firstName = Some("Ann"), email = Some("a@example.com"))))
    val second = await(userService.save(CommonSocialProfile(loginInfo, firstName = Some("Anna"), email = Some("b@example.com"))))
    assertEquals(first._id, second._id)
    assertEquals((Some("Anna"), Some("b@example.com")), (second.firstName, second.email))
    assertEquals(Seq(second), await(userDao.findAll()))
    assertEquals(Some(second), await(userService.retrieve(loginInfo)))
  }
}
