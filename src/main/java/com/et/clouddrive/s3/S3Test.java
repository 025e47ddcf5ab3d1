/*
 * Builds an S3 client for an S3-compatible endpoint with static credentials, plus console helpers
 * that take that client: print bucket names, print object keys of one fixed bucket, and delete a
 * bucket either directly or after deleting its listed objects. Callers get the client from test()
 * first and pass it to the other methods.
 */
package com.et.clouddrive.s3;

import java.net.URI;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.DeleteBucketRequest;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.ListBucketsRequest;
import software.amazon.awssdk.services.s3.model.ListBucketsResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Request;
import software.amazon.awssdk.services.s3.model.ListObjectsV2Response;
import software.amazon.awssdk.services.s3.model.S3Object;

public class S3Test {
    private static String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static String SECRET_ACCESS_KEY = "YOUR_SECRET_ACCESS_KEY";

    public static S3Client test() {
        Region region = Region.US_EAST_1;
        String END_POINT = "https://s3.wasabisys.com/et-test";
        AwsBasicCredentials awsCreds = AwsBasicCredentials.create(ACCESS_KEY, SECRET_ACCESS_KEY);
        S3Client s3 = S3Client.builder()
                .credentialsProvider(StaticCredentialsProvider.create(awsCreds))
                .endpointOverride(URI.create(System.getProperty("s3.endpoint", END_POINT)))
                .region(region)
                .build();
        return s3;
    }

    public static void listBuckets(S3Client s3) {
        ListBucketsRequest req = ListBucketsRequest.builder().build();
        ListBucketsResponse res = s3.listBuckets(req);
        res.buckets().stream().forEach(x -> System.out.println(x.name()));
    }

    public static void listFiles(S3Client s3) {

        ListObjectsV2Request req = ListObjectsV2Request.builder().bucket("et-test").build();
        ListObjectsV2Response res = s3.listObjectsV2(req);
        // One listObjectsV2 call returns a single page, so only that page's keys are printed, up
        // to the service's page size.
        res.contents().forEach(x -> System.out.println(x.key()));


    }

    /**
     * Removes every listed object one delete call at a time, then the bucket itself, by calling
     * deleteEmptyBucket afterwards.
     */
    public static void deleteBucketWithContents(final S3Client s3, final String bucketName) {
        ListObjectsV2Request request = ListObjectsV2Request.builder().bucket(bucketName).build();
        ListObjectsV2Response response;
        // The body runs at least once and repeats while the response is marked truncated; each
        // pass deletes only the keys returned in that pass.
        do {
            response = s3.listObjectsV2(request);
            for (S3Object s3Obj : response.contents()) {
                DeleteObjectRequest delReq = DeleteObjectRequest.builder().bucket(bucketName).key(s3Obj.key()).build();
                s3.deleteObject(delReq);
            }
            request = ListObjectsV2Request.builder().bucket(bucketName).continuationToken(response.continuationToken()).build();
        } while (response.isTruncated());
        // The bucket is deleted last because S3 refuses to delete a bucket that still holds
        // objects.
        deleteEmptyBucket(s3, bucketName);
    }


    public static void deleteEmptyBucket(final S3Client s3, final String bucketName) {
        DeleteBucketRequest req = DeleteBucketRequest.builder().bucket(bucketName).build();
        // Prints the response's string form; a failed deletion surfaces as an SDK exception rather
        // than being printed.
        System.out.println(s3.deleteBucket(req).toString());
    }
}
