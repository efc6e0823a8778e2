package uk.co.quarilix.psm

import com.mohiva.play.silhouette.api.LoginInfo
import com.mohiva.play.silhouette.impl.providers.OAuth2Info
import com.mohiva.play.silhouette.persistence.repositories.DelegableAuthInfoRepository
import org.junit.Assert._
import org.junit.Test
import uk.co.quarilix.psm.TestSupport._

import scala.concurrent.ExecutionContext.Implicits.global

class MongoDbOauth2AuthInfoDaoTest {
  @Test def addsFindsUpdatesAndRemoves(): Unit = {
    val repository = new DelegableAuthInfoRepository(new MongoDbOauth2AuthInfoDao(databaseProvider("oauth2")))
    val loginInfo = LoginInfo("google", "1")
    // The optional fields are set, including a params map, so the round trip shows that the macro
    // handler writes and reads them.
    val added = OAuth2Info("token", Some("Bearer"), Some(3600), None, Some(Map("a" -> "b")))
    await(repository.add(loginInfo, added))
    assertEquals(Some(added), await(repository.find[OAuth2Info](loginInfo)))
    // update replaces the whole document, so the optional fields from add are gone afterwards.
    await(repository.update(loginInfo, OAuth2Info("other")))
    assertEquals(Some(OAuth2Info("other")), await(repository.find[OAuth2Info](loginInfo)))
    // A different login must not see this login's tokens.
    assertEquals(None, await(repository.find[OAuth2Info](LoginInfo("google", "2"))))
    await(repository.remove[OAuth2Info](loginInfo))
    assertEquals(None, await(repository.find[OAuth2Info](loginInfo)))
  }
}
