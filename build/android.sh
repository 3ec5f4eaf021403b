#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks the AARs
# that it copied to target/aar: their classes go to target/classes, the test AARs' classes to
# target/aar/test-classes, which surefire adds. Then one aapt run makes the app's R, each
# library's R and the resource apk, so that their ids agree, and Robolectric is told where the
# manifest and the apk are.
set -euo pipefail
t=target
rm -rf $t/aar/unpacked $t/generated-sources/r
mkdir -p $t/aar/unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() packages=()
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/aar/test-classes
    for aar in $t/aar/$scope/*.aar; do
        dir=$t/aar/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d $out
        [ $scope = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects <id name="x"/>
            grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' || true
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.nornelin.chargification
END
