/*
 * Wraps an Apache HttpClient to call the Nexus REST API with the HTTP Basic credentials given at
 * construction. Every request built by get or download carries the same Authorization header. get
 * prefixes the configured nexus.base-url, while download uses the asset's own absolute URL.
 * searchAssets maps the JSON reply to PageAssetXO with Jackson, and downloadAsset streams the
 * response body to a consumer supplied by the caller. The instance must be closed to release the
 * HTTP client, which InstallNewVersion does with try-with-resources.
 */
package com.tallevio.prism.versionmanager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.tallevio.prism.versionmanager.model.nexus.AssetXO;
import com.tallevio.prism.versionmanager.model.nexus.PageAssetXO;
import com.tallevio.prism.versionmanager.util.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.function.Consumer;

import org.apache.hc.client5.http.HttpResponseException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.message.BasicHeader;

public class NexusMavenClient implements AutoCloseable {

  private final Header authHeader;
  private final CloseableHttpClient httpClient;
  private final ObjectMapper objectMapper = new ObjectMapper();
  /**
   * Read once when the class loads, from the same configuration table as the other settings.
   */
  private static final String BASE_URL = Configuration.getProperty("nexus.base-url");

  public NexusMavenClient(String username, String password) {
    this.authHeader = getAuthenticationHeader(username, password);
    this.httpClient = HttpClients.createDefault();
    // JavaTimeModule lets date-time fields in the model be mapped, and the next line makes unknown
    // JSON fields be ignored instead of failing the parse.
    this.objectMapper.registerModule(new JavaTimeModule());
    this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  private HttpGet get(String uri) {
    HttpGet request = new HttpGet(BASE_URL + uri);
    request.addHeader(authHeader);
    return request;
  }

  private HttpGet download(AssetXO assetXO) {
    HttpGet request = new HttpGet(assetXO.getDownloadUrl());
    request.addHeader(authHeader);
    return request;
  }

  /**
   * Any status other than 200, such as 401 for bad credentials, yields false, while network errors
   * still throw.
   */
  public boolean testAuth() throws IOException {
    return httpClient.execute(get("/v1/repositories/maven-public"),
      response -> response.getCode() == HttpStatus.SC_OK);
  }

  public PageAssetXO searchAssets(boolean snapshots, String continuationToken) throws IOException {
    // Results are sorted by version in descending order, so the newest versions come first; the
    // token is null for the first page and is the previous page's token after that.
    String query = QueryBuilder.of("/v1/search/assets")
      .addParameter("sort", "version")
      .addParameter("direction", "desc")
      .addParameter("repository", snapshots ? "maven-snapshots" : "maven-releases")
      .addParameter("maven.groupId", Configuration.getSearchGroupId())
      .addParameter("maven.artifactId", Configuration.getSearchArtifactId())
      .addParameter("maven.extension", "jar")
      .addParameter("maven.classifier", "")
      .addParameter("continuationToken", continuationToken)
      .buildToString();

    // The JSON is parsed inside the response handler, while the response body is still open.
    return httpClient.execute(get(query),
      response -> objectMapper.readValue(response.getEntity().getContent(), PageAssetXO.class));
  }

  public void downloadAsset(AssetXO assetXO, Consumer<InputStream> responseHandler) throws IOException {
    // The consumer runs inside the handler, so it has to finish reading the stream before the
    // handler returns.
    httpClient.execute(download(assetXO), response -> {
      // Any status other than 200 raises an error without calling the handler.
      if (response.getCode() == HttpStatus.SC_OK) {
        responseHandler.accept(response.getEntity().getContent());
      } else {
        throw new HttpResponseException(response.getCode(), response.getReasonPhrase());
      }
      return null;
    });
  }

  @Override
  public void close() throws IOException {
    httpClient.close();
  }

  private static Header getAuthenticationHeader(String username, String password) {
    // Encodes "username:password" in Base64 as Basic authentication requires; for example, user
    // "a" with password "b" gives "Basic YTpi".
    return new BasicHeader(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes()));
  }
}
