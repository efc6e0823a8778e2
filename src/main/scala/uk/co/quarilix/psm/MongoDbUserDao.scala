package uk.co.quarilix.psm

import java.time.Clock
import com.mohiva.play.silhouette.api.LoginInfo
import uk.co.quarilix.mongodb._
import uk.co.quarilix.mongodb.Bson._
import scala.concurrent.{ExecutionContext, Future}

/**
  * Give access to the user object.
  */
class MongoDbUserDao(override val databaseProvider: DatabaseProvider, override val clock: Clock)(implicit ec: ExecutionContext)
  extends MongoDbDao[User](databaseProvider, clock, "user", Seq()) with UserDao {

  import LoginInfoHandler._

  /**
    * Finds a user by its login info.
    *
    * @param loginInfo The login info of the user to find.
    * @return The found user or None if no user for the given login info could be found.
    */
  def findByLoginInfo(loginInfo: LoginInfo): Future[Option[User]] = findOne("loginInfo" === loginInfo)

  /**
   * Delegates unchanged to the inherited MongoDbDao lookup of every stored user.
   */
  override def findAll(): Future[Seq[User]] = super.findAll()
}
