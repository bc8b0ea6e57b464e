#!/bin/bash
# Puts the AARs that maven-dependency-plugin copied to target/aar on the class path (Maven itself
# puts none there) and makes R with Debian's aapt from the app's resources and the AARs' own.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
rm -rf "$out"; mkdir -p "$out" target/classes target/test-libs target/generated-sources/r
res=(); pkgs=()
for aar in target/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$out/$name"
	unzip -q -o "$aar" -d "$dir"
	case "$name" in
		androidx.test*) dest=target/test-libs ;;
		*) dest=target/classes ;;
	esac
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
	done
	if [ "$dest" = target/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	-F target/resources.ap_ --extra-packages "$extra"
# The app keeps its own Manifest.java for the permission that aapt would also write.
rm -f target/generated-sources/r/com/info/familyplug/Manifest.java
