#!/usr/bin/env bash
# Android build steps that plain Maven lacks: unpack the AARs' classes, make R with aapt,
# package resources and assets for Robolectric, and make the server stand-in's TLS key.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"

res_args=(); packages=()
for aar in "$T"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
		# aapt 1 rejects <id name="x"/> in values files
		find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
	fi
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
	# androidx.core's R is the project's own src/main/java/androidx/core/R.java
	case "$name" in core-[0-9]*) continue ;; esac
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

# AARs that only the tests use (androidx.test:monitor, which Robolectric needs)
for aar in "$T"/test-aars/*.aar; do
	[ -f "$T/aars/$(basename "$aar")" ] && continue
	unzip -q -o -p "$aar" classes.jar > "$T/test-aar.jar"
	unzip -q -o "$T/test-aar.jar" -d "$T/test-classes"
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
	extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
	-I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" "${extra[@]}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS

# TLS key of the server stand-in (stubs/server) and the trust store of the test JVM
S=$T/standin
if [ ! -f "$S/trust.p12" ]; then
	mkdir -p "$S"
	keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
		-dname CN=standin -storetype PKCS12 -keystore "$S/server.p12" -storepass changeit -keypass changeit \
		-ext SAN=dns:quizserver.example,dns:levels.example,dns:server.example,dns:dorsario.com,dns:www.dorsario.com,dns:moviequiz-server.example,ip:127.0.0.1 >/dev/null 2>&1
	keytool -exportcert -alias standin -keystore "$S/server.p12" -storepass changeit -file "$S/standin.cer" >/dev/null 2>&1
	keytool -importcert -noprompt -alias standin -file "$S/standin.cer" -storetype PKCS12 \
		-keystore "$S/trust.p12" -storepass changeit >/dev/null 2>&1
fi
